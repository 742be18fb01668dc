/*
 * Shows a full-screen confirmation dialog that tells the user how much of the current trip can be
 * reimbursed from the remaining quota. Callers register an initView block, which runs in
 * onViewCreated once the view exists, and a confirm callback. setData needs that view, so it
 * belongs inside the block or later. The close icon only dismisses, while the confirm button
 * dismisses and then runs the callback.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.util.CalculateUtil

class TripDeductingAmountDialog : BaseDialogFragment() {
    /**
     * Stored with the dialog as receiver; it must be set before the view is created, or it never
     * runs.
     */
    private var initView: ((TripDeductingAmountDialog) -> Unit)? = null
    fun initView(block: TripDeductingAmountDialog.() -> Unit) {
        initView = block
    }

    private var sureClick: (() -> Unit)? = null
    override fun getLayoutId() = R.layout.tripdeductingamountdialog
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            val layoutParams = it.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = layoutParams
        }
        view?.findViewById<AppCompatImageView>(R.id.tripDeductingAmountDialogClose)!!.setOnClickListener {
            dismiss()
        }
        view?.findViewById<AppCompatButton>(R.id.tripDeductingAmountDialogBtn)!!.setOnClickListener {
            dismiss()
            sureClick?.invoke()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this)
    }

    fun setData(
        orderAmount: String,
        deductingAmountBean: TripListBean.DeductingAmountBean
    ) {
        // The reimbursable amount is capped by the remaining quota
        val sureClickMoney =
            if (orderAmount.toDouble() > (deductingAmountBean.quota?.toDouble() ?: 0.0))
                CalculateUtil.priceToString2(deductingAmountBean.quota)
            else
                CalculateUtil.priceToString2(orderAmount)
        // The three figures sit in orange font tags, which Html.fromHtml turns into colored spans.
        view?.findViewById<AppCompatTextView>(R.id.tripDeductingAmountDialogTips)!!.text =
            Html.fromHtml("当前行程金额为 <font color='#FF7900'>${CalculateUtil.priceToString2(orderAmount)}</font>,当天剩余额度为<font color='#FF7900'>${CalculateUtil.priceToString2(deductingAmountBean.quota)}</font>,可报销额度为<font color='#FF7900'>${sureClickMoney}</font>，是否继续支付。")
    }

    fun setSureClickListener(sureClick: () -> Unit) {
        this.sureClick = sureClick
    }

}
