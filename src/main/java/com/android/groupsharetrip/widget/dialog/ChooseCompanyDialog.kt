/*
 * Bottom dialog, full width and wrap-content height with the showDialogBottomToTopAndTopToBottom
 * window animation, for choosing a company in a CompanyPickerView. The picker's change listener
 * keeps the latest choice in company; Sure passes that value to the callback from
 * setOnSureClickCallback and then dismisses, while Cancel only dismisses. The initView block runs
 * in onViewCreated, where setCurrentData can fill the picker, before onActivityCreated attaches
 * the listeners.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.bean.CompanyBean
import com.android.groupsharetrip.widget.pickerview.CompanyPickerView

class ChooseCompanyDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.choosecompanydialog
    }

    private var initView: ((ChooseCompanyDialog) -> Unit)? = null

    fun initView(block: ChooseCompanyDialog.() -> Unit) {
        initView = block
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            window?.run {
                setGravity(Gravity.BOTTOM)
                val lp = attributes
                lp.windowAnimations = R.style.showDialogBottomToTopAndTopToBottom
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                attributes = lp
            }
        }

        requireView().findViewById<CompanyPickerView>(R.id.chooseCompanyDialogPickView).setOnDateChangeListener(
            object : CompanyPickerView.OnDateChangeListener {
                override fun onChange(company: CompanyBean) {
                    this@ChooseCompanyDialog.company = company
                }
            }
        )
        requireView().findViewById<AppCompatTextView>(R.id.chooseCompanyDialogTvCancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<AppCompatTextView>(R.id.chooseCompanyDialogTvSure).setOnClickListener {
            // Calls back before dismissing; if the picker never reported a change, company is
            // still null and the callback receives null.
            callback?.invoke(company)
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this)
    }

    /**
     * Needs the view to exist; the list and the preselected bean go straight to the picker's
     * setData.
     */
    fun setCurrentData(
        list: ArrayList<CompanyBean>,
        bean : CompanyBean?,
    ) {
        requireView().
            findViewById<CompanyPickerView>(R.id.chooseCompanyDialogPickView).
                setData(list, bean)
    }
    private var callback :((CompanyBean?) -> Unit) ?= null
    /**
     * Written only by the picker's change listener.
     */
    private var company : CompanyBean ?= null
    fun setOnSureClickCallback(c: ((CompanyBean?) -> Unit)) {
        callback = c
    }
}
