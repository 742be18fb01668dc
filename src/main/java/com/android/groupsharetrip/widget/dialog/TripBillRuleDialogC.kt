/*
 * Explains a trip billed by both time and distance, in the same centered 225-dp dialog.
 * setOrderCalculateData parses billRules into a CarRulesBean that holds separate time and distance
 * rates. It shows each rate with its unit label, then the distance, the duration, the fare without
 * extras, the extras, the round-trip flag and the total.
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

class TripBillRuleDialogC : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.tripbillruledialogc
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            val layoutParams = it.attributes
            layoutParams.width = AgentWebUtils.dp2px(it.context, 225f)
            it.attributes = layoutParams
        }
        val btn = view?.findViewById<AppCompatButton>(R.id.tripBillRuleDialogCBtn)
        btn!!.setOnClickListener {
            dismiss()
        }
    }

    override fun setOrderCalculateData(data: TripListBean.TripListChildBean) {
        super.setOrderCalculateData(data)
        val billRules = data.billRules
        if (null != billRules) {
            // Same reshaping as the other bill-rule dialogs: the outer characters become braces so
            // Gson reads an object.
            val str =
                billRules.substring(1, billRules.length - 1)
            val result = Gson().fromJson("{$str}", CarRulesBean::class.java)
            // Unit labels come only from "min"/"h" and "km"/"m"; any other unit shows the
            // formatted amount with no label.
            val timeUnitText = if ("min" == result.timeUnit) "(元/分钟)" else if ("h" == result.timeUnit) "(元/小时)" else ""
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvA)!!, "${CalculateUtil.priceToString2(result.timeAmount)}$timeUnitText")
            val tripUnitText = if ("km" == result.tripUnit) "(元/千米)" else if ("m" == result.tripUnit) "(元/米)" else ""
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvB)!!, "${CalculateUtil.priceToString2(result.tripAmount)}$tripUnitText")
            // Unlike the single-rate dialog, a null distance or travel time goes straight to
            // priceToString2 with no "0" default. The rows always carry kilometre and minute
            // labels.
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvC)!!, "${CalculateUtil.priceToString2(data.distance) }(千米)")
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvD)!!, "${CalculateUtil.priceToString2(data.travelTime) }(分钟)")
            // The fare is formatted only for its display row; the total adds the raw value to the
            // formatted extras.
            val fare = CalculateUtil.sub(data.amount,data.additionalCosts)
            val additionalMoney = CalculateUtil.priceToString2(data.additionalCosts)
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvE)!!, "${CalculateUtil.priceToString2(fare)}(元)")
            TextUtil.tvSetText(view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvG)!!, "${additionalMoney}(元)")
            TextUtil.tvSetTextTripIsBackTracking(view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvH)!!, data.roundTripFlag)
            TextUtil.tvSetTextOrderCalculate(
                view?.findViewById<TextView>(R.id.tripBillRuleDialogCTvF)!!,
                data, additionalMoney,
                CalculateUtil.add(CalculateUtil.priceToString2(data.additionalCosts),fare))
        }

    }

}
