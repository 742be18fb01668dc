/*
 * Shows the same centered 225-dp dialog for a rule given as a rate. It shows the rate, the fare
 * divided by that rate, the extras, the round-trip flag and the total. billRules is reshaped into
 * a JSON object and parsed into a CarRulesBean before any text is set.
 */
package com.android.groupsharetrip.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.TextUtil

import com.google.gson.Gson
import com.just.agentweb.AgentWebUtils

class TripBillRuleDialogB : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.tripbillruledialogb
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            val layoutParams = it.attributes
            layoutParams.width = AgentWebUtils.dp2px(it.context, 225f)
            it.attributes = layoutParams
        }
        val btn = view?.findViewById<AppCompatButton>(R.id.tripBillRuleDialogBBtn)
        btn!!.setOnClickListener {
            dismiss()
        }
    }

    override fun setOrderCalculateData(data: TripListBean.TripListChildBean) {
        super.setOrderCalculateData(data)
        val billRules = data.billRules
        if (null != billRules) {
            // Same reshaping as the other bill-rule dialogs: the outer characters are replaced by
            // braces before parsing.
            val str =
                billRules.substring(1, billRules.length - 1)
            val result = Gson().fromJson("{$str}", CarRulesBean::class.java)
            // The rate is shown as the raw string from the rule, without price formatting.
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogBTvA)!!, result.rate)
            // With fare 40, rate 4 and roundTripFlag "true", the fare is halved to 20 and then
            // divided to 5, both at two decimal places; any other flag value divides 40 directly.
            // The total still uses the unhalved fare.
            val fare = CalculateUtil.sub(data.amount, data.additionalCosts)
            // A round trip's fare is halved before being divided by the rate
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogBTvB)!!,
                "${fare.let {
                        CalculateUtil.div(if ("true" == data.roundTripFlag) CalculateUtil.div(it,"2",2) else it, result.rate,2)
                    }}(元)")

            val extraPrice = CalculateUtil.priceToString2(data.additionalCosts)
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogBTvD)!!, "$extraPrice(元)")
            TextUtil.tvSetTextTripIsBackTracking(view?.findViewById<TextView>(R.id.tripBillRuleDialogBTvE)!!, data.roundTripFlag)
            TextUtil.tvSetTextOrderCalculate(
                view?.findViewById<TextView>(R.id.tripBillRuleDialogBTvF)!!,
                data, extraPrice,
                CalculateUtil.add(CalculateUtil.priceToString2(data.additionalCosts), fare))
        }

    }

}
