package com.android.groupsharetrip.ui.view

import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.widget.dialog.BillRuleDialog

class UseCarApplyFragmentOnClick11(val bean: CarRulesBean) : (BillRuleDialog) -> Unit {

    override fun invoke(dialog: BillRuleDialog) {
        // Only the rule's rate is passed, not the whole bean.
        dialog.setData(bean.rate)
    }
}
