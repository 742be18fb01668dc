/*
 * Bottom-anchored picker dialog that collects a year, month, day, hour and minute as strings and
 * hands them to a caller-supplied callback when the confirm button is tapped. The picker view
 * reports each change through its listener into five fields. The confirm handler reads those
 * fields, so the callback gets the last reported values. Callers set the callback and an optional
 * initView block. That block runs in onViewCreated, before onActivityCreated attaches the picker
 * listener and button handlers.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.widget.pickerview.DateAndTimePickerView
import kotlinx.android.synthetic.main.choosedataandtimedialog.*
import me.jessyan.autosize.utils.AutoSizeUtils

class ChooseDataAndTimeDialog : BaseDialogFragment() {
    /**
     * Optional hook run once the view exists, so callers can reach the synthetic views, for
     * example through setCurrentData.
     */
    private var initView: ((ChooseDataAndTimeDialog) -> Unit)? = null

    fun initView(block: (ChooseDataAndTimeDialog) -> Unit) {
        initView = block
    }

    /**
     * These stay empty strings until the picker's listener fires, so confirming before any change
     * is reported passes empty strings to the callback.
     */
    private var year: String = ""
    private var month: String = ""
    private var day: String = ""
    private var hour: String = ""
    private var minute: String = ""

    private var callback: ((String, String, String, String, String) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.choosedataandtimedialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            val layoutParams = it.attributes
            layoutParams.windowAnimations = R.style.showDialogBottomToTopAndTopToBottom
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.dimAmount = 0f
            // With bottom gravity, y lifts the window 50 dp above the screen's bottom edge, and a
            // dimAmount of 0 leaves the content behind undimmed.
            layoutParams.y = AutoSizeUtils.dp2px(it.context, 50f)
            it.attributes = layoutParams
        }

        chooseDataAndTimeDialogPickView.setOnDateChangeListener(object :
            DateAndTimePickerView.OnDateChangeListener {
            override fun onChange(
                year: String,
                month: String,
                day: String,
                hour: String,
                minute: String
            ) {
                this@ChooseDataAndTimeDialog.year = year
                this@ChooseDataAndTimeDialog.month = month
                this@ChooseDataAndTimeDialog.day = day
                this@ChooseDataAndTimeDialog.hour = hour
                this@ChooseDataAndTimeDialog.minute = minute
            }
        })

        chooseDataAndTimeDialogTvCancel.setOnClickListener {
            dismiss()
        }
        // The callback runs before dismiss, while Cancel dismisses without calling it.
        chooseDataAndTimeDialogTvSure.setOnClickListener {
            callback?.invoke(year, month, day, hour, minute)
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this@ChooseDataAndTimeDialog)
    }

    /**
     * Reads the synthetic picker view, so it must be called after the view is created, such as
     * from the initView block.
     */
    fun setCurrentData(
        year: String,
        month: String,
        day: String,
        hour: String,
        minute: String
    ) {
        chooseDataAndTimeDialogPickView.setCurrentData(
            year,
            month,
            day,
            hour,
            minute,
            true
        )
    }

    fun setOnSureClickCallback(c: (String, String, String, String, String) -> Unit) {
        this.callback = c
    }
}
