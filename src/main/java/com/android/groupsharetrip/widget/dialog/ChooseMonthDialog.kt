/*
 * Bottom-anchored month picker that remembers the last year and month its picker view reported and
 * returns them through a nullable two-argument callback. Confirm passes the stored pair and the
 * All button passes two nulls, and both then dismiss. The initView block runs in onViewCreated,
 * ahead of the listener and button wiring in onActivityCreated.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.widget.pickerview.DateMonthPickerView
import kotlinx.android.synthetic.main.choosemonthdialog.*

class ChooseMonthDialog : BaseDialogFragment() {
    private var initView: ((ChooseMonthDialog) -> Unit)? = null

    fun initView(block: (ChooseMonthDialog) -> Unit) {
        initView = block
    }

    // Empty until the picker's listener reports a change, so confirming without one passes empty
    // strings, not nulls.
    private var year: String = ""
    private var month: String = ""

    private var callback: ((String?, String?) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.choosemonthdialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.BOTTOM)
            val layoutParams = it.attributes
            layoutParams.windowAnimations = R.style.showDialogBottomToTopAndTopToBottom
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
        chooseMonthDialogPickView.setOnDateChangeListener(object :
            DateMonthPickerView.OnDateChangeListener {
            override fun onChange(yearString: String, monthString: String) {
                year = yearString
                month = monthString
            }
        })

        chooseMonthDialogTvAll.setOnClickListener {
            // Nulls for both values are the only way a caller can tell this choice from a real
            // year and month.
            callback?.invoke(null, null)
            dismiss()
        }
        chooseMonthDialogTvSure.setOnClickListener {
            callback?.invoke(year, month)
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this@ChooseMonthDialog)
    }

    // Touches the synthetic picker view, so call it only after the view exists, for example inside
    // the initView block.
    fun setCurrentData(
        year: String,
        month: String
    ) {
        chooseMonthDialogPickView.setCurrentData(
            year,
            month
        )
    }

    fun setOnSureClickCallback(c: (String?, String?) -> Unit) {
        this.callback = c
    }
}
