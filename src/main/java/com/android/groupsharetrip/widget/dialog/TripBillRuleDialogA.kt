/*
 * Shows a centered, fixed-width dialog that explains how a single-rate trip was billed.
 * onActivityCreated sizes the window and makes the button dismiss it. setOrderCalculateData parses
 * the trip's billRules into a CarRulesBean, then fills the text views with the rate, the distance
 * or duration it applies to, the fare without extras, the extras and the total. Every view lookup
 * is force-unwrapped, so the data call needs the fragment's view to exist.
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

class TripBillRuleDialogA : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.tripbillruledialoga
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            // The width comes from 225 through AgentWebUtils.dp2px. The attributes are assigned back so the
            // window applies the new width.
            val layoutParams = it.attributes
            layoutParams.width = AgentWebUtils.dp2px(it.context, 225f)
            it.attributes = layoutParams
        }
        // The layout must contain this button id; a missing button or a null fragment view throws
        // at the force-unwrap.
        val btn = view?.findViewById<AppCompatButton>(R.id.tripBillRuleDialogABtn)
        btn!!.setOnClickListener {
            dismiss()
        }
    }


    override fun setOrderCalculateData(data: TripListBean.TripListChildBean) {
        super.setOrderCalculateData(data)
        val billRules = data.billRules
        if (null != billRules) {
            // Drops the first and last characters, and the next line wraps the rest in braces, so
            // "[abc]" becomes "{abc}" before Gson parses it; a string shorter than two characters
            // makes substring throw.
            val str =
                billRules.substring(1, billRules.length - 1 )
            val result = Gson().fromJson("{$str}", CarRulesBean::class.java)
            // A null distance or travel time is shown as "0".
            var distance = data.distance ?: "0"
            var travelTime = data.travelTime ?: "0"
            // Distance units fill the distance row and time units fill the duration row; any other
            // unit leaves the first three rows as the layout has them.
            if ("km" == result.unit || "m" == result.unit) {
                val unitText = if ("km" == result.unit) "(元/千米)" else "(元/米)"
                TextUtil.tvSetText(
                    view?.findViewById<TextView>(R.id.tripBillRuleDialogATvA)!!,
                    result.amount + unitText
                )
                TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogATvB)!!, "$distance(千米)")
                TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogATvBB)!!, "行驶路程")
            } else if (result.unit == "h" || result.unit == "min") {
                val unitText = if ("h" == result.unit) "(元/小时)" else "(元/分钟)"
                TextUtil.tvSetText(
                    view?.findViewById<TextView>(R.id.tripBillRuleDialogATvA)!!,
                    result.amount + unitText
                )
                TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogATvB)!!, "$travelTime(分钟)")
                TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogATvBB)!!, "行驶时间")
            }

            // Extra costs are taken out of the order amount, and the total below adds the
            // formatted extras back, so amount 30 with extras 5 gives 25 here and 30 as the total.
            val settlementPrice = CalculateUtil.sub(data.amount, data.additionalCosts)
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogATvC)!!, "$settlementPrice(元)")

            val extraPrice = CalculateUtil.priceToString2(data.additionalCosts)
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogATvD)!!, "$extraPrice(元)")
            TextUtil.tvSetTextTripIsBackTracking(view?.findViewById<TextView>(R.id.tripBillRuleDialogATvE)!!, data.roundTripFlag)
            TextUtil.tvSetTextOrderCalculate(
                view?.findViewById<TextView>(R.id.tripBillRuleDialogATvF)!!,
                data,
                extraPrice,
                CalculateUtil.add(CalculateUtil.priceToString2(data.additionalCosts), settlementPrice)
            )
        }

    }

}
