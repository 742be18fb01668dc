package com.android.groupsharetrip.ui.view

import com.android.groupsharetrip.widget.dialog.ChooseDataAndTimeDialog

class UseCarApplyFragmentOpenChooseDataAndTimeDialog1(val type: Int, val fragment: UseCarApplyFragment) : (ChooseDataAndTimeDialog) -> Unit {

    override fun invoke(dialog: ChooseDataAndTimeDialog) {
        // Type 1 presets the start date and time and type 2 the end. Any other value leaves the
        // dialog's own default.
        when (type) {
            1 -> dialog.setCurrentData(
                fragment.startYear,
                fragment.startMonth,
                fragment.startDay,
                fragment.startHour,
                fragment.startMinute
            )
            2 -> dialog.setCurrentData(
                fragment.endYear,
                fragment.endMonth,
                fragment.endDay,
                fragment.endHour,
                fragment.endMinute
            )
        }
    }
}
