/*
 * Centered dialog that shows one price and a derived formula line, closed by its button. Callers
 * register a setup block through initView; it runs in onViewCreated with the dialog as receiver,
 * so setData finds the inflated view there, and the button listener is attached afterwards in
 * onActivityCreated.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.TextUtil

class BillRuleDialog : BaseDialogFragment() {


    override fun getLayoutId(): Int {
        return R.layout.billruledialog
    }

    private var initView: ((BillRuleDialog) -> Unit)? = null

    fun initView(block: BillRuleDialog.() -> Unit) {
        initView = block
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            window?.run {
                setGravity(Gravity.CENTER)
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.billRuleDialogBtn).setOnClickListener {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView?.invoke(this)
    }

    /**
     * Needs the view to exist, so call it from the initView block or later. The input goes through
     * CalculateUtil.priceToString2, and that result combined with "100" by CalculateUtil.mul fills
     * the formula text.
     */
    fun setData(beanA : String?){

        val a = CalculateUtil.priceToString2(beanA)
        val c = CalculateUtil.mul(a,"100")

        TextUtil.tvSetText(requireView().findViewById<TextView>(R.id.billRuleDialogTvA), a)
        TextUtil.tvSetText(requireView().findViewById<TextView>(R.id.billRuleDialogTvC), "地图往返计费 * 计算比例 =${c}元")

    }

}
