/*
 * Centered, fixed-size dialog that shows a car's time rate and distance rate, each with a unit
 * label, and is closed by its button. The initView block runs in onViewCreated with the dialog as
 * receiver, where setData can fill the text views; the window sizing and button listener are
 * applied afterwards in onActivityCreated.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.util.TextUtil
import com.just.agentweb.AgentWebUtils

class BillRuleDialogB : BaseDialogFragment() {


    override fun getLayoutId(): Int {
        return R.layout.billruledialogb
    }

    private var initView: ((BillRuleDialogB) -> Unit)? = null

    fun initView(block: BillRuleDialogB.() -> Unit) {
        initView = block
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.run {
            window?.run {
                setGravity(Gravity.CENTER)
                val lp = attributes
                // Fixes the window to the sizes returned by AgentWebUtils.dp2px for 210 and 225, replacing the
                // window's previous width and height.
                lp.width = AgentWebUtils.dp2px(context, 210f)
                lp.height =  AgentWebUtils.dp2px(context, 225f)
                attributes = lp
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.billRuleDialogBBtn).setOnClickListener {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView?.invoke(this)
    }

    /**
     * Requires the view to be created; a null bean leaves both text views untouched.
     */
    fun setData(bean: CarRulesBean?){

        if(bean!=null){

            // Only the exact codes "min" and "h" get a label; any other value, null included,
            // yields an empty suffix.
            val timeUnitText = if (bean.timeUnit=="min"){
                "（元/分钟）"
            }else if(bean.timeUnit=="h"){
                "（元/小时）"
            }else ""

            // Same rule for distance: only "km" and "m" are labelled, anything else adds nothing.
            val tripUnitText = if (bean.tripUnit=="km"){
                "（元/千米）"
            }else if(bean.tripUnit=="m"){
                "（元/米）"
            }else ""

            // Amount and label are joined directly, so timeAmount "2" with timeUnit "h" shows as
            // "2（元/小时）".
            TextUtil.tvSetText(requireView().findViewById<TextView>(R.id.billRuleDialogBTvA), bean.timeAmount+timeUnitText)

            TextUtil.tvSetText(requireView().findViewById<TextView>(R.id.billRuleDialogBTvB), bean.tripAmount+tripUnitText)
        }
    }

}
