/*
 * Full-screen dialog showing four deduction amounts from a TripListBean.DeductingAmountBean, with
 * a single button that only dismisses it. Each amount goes through CalculateUtil.priceToString2
 * and then to TextUtil together with string resources, one of which is always R.string.yuan.
 * Callers fill it in through setData, normally from the initView block. That block runs in
 * onViewCreated, once the synthetic views are available.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.TextUtil
import kotlinx.android.synthetic.main.deductingamountdialog.*

class DeductingAmountDialog : BaseDialogFragment() {
    // Caller hook invoked from onViewCreated with this dialog, the point in this class's lifecycle
    // where setData can first reach its views.
    private var initView: ((DeductingAmountDialog) -> Unit)? = null

    fun initView(block: (DeductingAmountDialog) -> Unit) {
        initView = block
    }

    override fun getLayoutId(): Int {
        return R.layout.deductingamountdialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            val layoutParams = it.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }

        deductingAmountDialogBtn.setOnClickListener {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this@DeductingAmountDialog)
    }

    // Holds no state, and every call rewrites all four text views from the bean, so calling it
    // again with newer data replaces the earlier figures. The daily and monthly maximum lines also
    // take a second resource ahead of the yuan one, unlike the two remaining-balance lines.
    fun setData(deductingAmountBean: TripListBean.DeductingAmountBean) {
        //今日可用抵扣额
        TextUtil.tvSetTextAfter(deductingAmountDialogTvTodayCanUse,
            CalculateUtil.priceToString2(deductingAmountBean.quota),
            R.string.yuan)
        //当月剩余可用额度
        TextUtil.tvSetTextAfter(deductingAmountDialogTvMonthCanUse,
            CalculateUtil.priceToString2(deductingAmountBean.currentBalance),
            R.string.yuan)
        //单日最高可抵扣额度
        TextUtil.tvSetTextBeforeAndAfter(deductingAmountDialogTvMaxDayCanUse,
            CalculateUtil.priceToString2(deductingAmountBean.dayMaxQuota),
            R.string.day_max_pay_amount,
            R.string.yuan)
        //单月最高可抵扣额度
        TextUtil.tvSetTextBeforeAndAfter(deductingAmountDialogTvMaxMonthCanUse,
            CalculateUtil.priceToString2(deductingAmountBean.monthMaxQuota),
            R.string.month_max_pay_amount,
            R.string.yuan)
    }
}
