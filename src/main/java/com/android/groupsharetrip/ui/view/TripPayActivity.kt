/*
 * Shows one trip order's payment summary and pays it. Each onResume starts a chain of view-model
 * requests. The extra-charges result stores costCharges and asks for the order detail; the detail
 * result fills the route, cost and amount views, stores amount and asks for the deduction quota;
 * the quota result stores deductingAmountBean and fills the deduction views. Each request is sent
 * only from the previous observer, so later observers can rely on the earlier fields being set.
 * The confirm button and the clickable rows read those stored fields, and the pay result closes
 * the screen.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.ui.viewmodel.TripPayViewModel
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.dialog.DeductingAmountDialog
import com.android.groupsharetrip.widget.dialog.TipsDialog
import com.android.groupsharetrip.widget.dialog.TripDeductingAmountDialog

import com.blankj.utilcode.util.ClickUtils

class TripPayActivity : BaseLifeCycleActivity<TripPayViewModel>(), View.OnClickListener {
    private val tag: String = TripPayActivity::class.java.simpleName
    /**
     * Read lazily from the launching intent's "Id" extra, falling back to an empty string when the
     * extra is absent. The same key carries it on to RouteActivity and CostChargesActivity.
     */
    val orderId: String by lazy {
        intent.getStringExtra("Id") ?: ""
    }
    var amount: String = "0"
    /**
     * Formatted extra charges, set before the order detail is requested and then used to build the
     * calculation text.
     */
    var costCharges: String = "0"
    /**
     * Stays null until a successful deduction result arrives. While it is null, the confirm button
     * pays without a dialog and a tap on the deduction row does nothing.
     */
    var deductingAmountBean: TripListBean.DeductingAmountBean? = null

    override fun getLayoutId(): Int = R.layout.trippayactivity

    override fun initData() {
        super.initData()
    }

    override fun initView() {
        super.initView()
        findViewById<RelativeLayout>(R.id.tripPayActivityRlRoute).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tripPayActivityRlDeductingAmount).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tripPayActivityLlAddNewCharges).setOnClickListener(this)
        // Taps within 3000 ms of the last accepted one are ignored, so one press does not send
        // several pay requests. When the quota formats as "0.00", the user must first confirm in a
        // dialog showing the amount and the quota; any other quota, or no quota yet, pays straight
        // away.
        ClickUtils.applySingleDebouncing(findViewById<AppCompatButton>(R.id.tripPayActivityBtnConfirm),3000) {
            if (deductingAmountBean != null && CalculateUtil.priceToString2(deductingAmountBean!!.quota) == "0.00") {
                val dialog = TripDeductingAmountDialog()
                dialog.initView {
                    setData(amount, deductingAmountBean!!)
                }
                dialog.setSureClickListener {
                    viewModel.pay(orderId)
                }
                dialog.show(supportFragmentManager)
            } else {
                viewModel.pay(orderId)
            }
        }
    }

    override fun initViewModel() {
        viewModel.run {
            payData.observe(this@TripPayActivity) {
                // Posting null clears the loading state before the result is checked, so it is
                // cleared on failure too. A failed or null result leaves the screen open with
                // nothing else shown.
                loadingDialogState.postValue(null)
                if (it != null && it.isSuccess()) {
                    it.data?.let { data ->
                        if (data.errorStatus == "10040") {
                            val dialog = TipsDialog()
                            dialog.initView {
                                setContent(R.string.warm_prompt, "支付审核中，请等待审核完成！")
                            }
                            dialog.setSureClickListener {
                                finish()
                            }
                            dialog.show(supportFragmentManager)
                        } else {
                            finish()
                            showToast("支付成功")
                        }
                    } ?: kotlin.run {
                        finish()
                        showToast("支付成功")
                    }
                }
            }
            getCostChargesData.observe(this@TripPayActivity) {
                it?.takeIf {tr -> tr.isSuccess() }?.let { res ->
                    costCharges = CalculateUtil.priceToString2(res.data)
                    val tripPayActivityTvCostCharges:AppCompatTextView = findViewById(R.id.tripPayActivityTvCostCharges)
                    TextUtil.tvSetText(tripPayActivityTvCostCharges,"${costCharges}元")
                    // The order detail is requested only after the charges arrive, so costCharges
                    // is already set when the detail observer builds the calculation text.
                    viewModel.getOrderDetail(orderId)
                }
            }
            getOrderDetailData.observe(this@TripPayActivity) {
                it?.takeIf { res -> res.isSuccess() }?.data?.let {
                    amount = CalculateUtil.priceToString2(it.amount)
                    val tripPayActivityTvOrdersForMileage: AppCompatTextView = findViewById(R.id.tripPayActivityTvOrdersForMileage)
                    TextUtil.tvSetTextAfter(tripPayActivityTvOrdersForMileage,CalculateUtil.priceToString2(it.distance), R.string.km_c)
                    val tripPayActivityTvOrdersUseTime: AppCompatTextView = findViewById(R.id.tripPayActivityTvOrdersUseTime)
                    TextUtil.tvSetTextAfter(tripPayActivityTvOrdersUseTime,it.travelTime, R.string.minute)
                    val tripPayActivityTvOrdersUserPeopleName: AppCompatTextView = findViewById(R.id.tripPayActivityTvOrdersUserPeopleName)
                    TextUtil.tvSetText(tripPayActivityTvOrdersUserPeopleName,it.rentName)
                    val tripPayActivityTvIsBackTracking: AppCompatTextView = findViewById(R.id.tripPayActivityTvIsBackTracking)
                    TextUtil.tvSetTextTripIsBackTracking(tripPayActivityTvIsBackTracking,it.roundTripFlag)
                    // Only "automobile" orders show a licence plate; for every other mode the
                    // whole plate row is hidden.
                    if (it.tripMode == "automobile") {
                        val tripPayActivityTvCarNumber: AppCompatTextView = findViewById(R.id.tripPayActivityTvCarNumber)
                        TextUtil.tvSetText(tripPayActivityTvCarNumber,it.carLicensePlate)
                    } else {
                        findViewById<LinearLayout>(R.id.tripPayActivityLlCarNumber).visibility = View.GONE
                    }
                    val tripPayActivityTvStartAddress: AppCompatTextView = findViewById(R.id.tripPayActivityTvStartAddress)
                    TextUtil.tvSetText(tripPayActivityTvStartAddress,it.startName)
                    val tripPayActivityTvEndAddress: AppCompatTextView = findViewById(R.id.tripPayActivityTvEndAddress)
                    TextUtil.tvSetText(tripPayActivityTvEndAddress,it.endName)
                    val nAmount = CalculateUtil.priceToString2(it.amount)
                    val tripPayActivityTvOrderCost: AppCompatTextView = findViewById(R.id.tripPayActivityTvOrderCost)
                    TextUtil.tvSetText(tripPayActivityTvOrderCost,"${nAmount}元")
                    // The order's amount already holds the extra costs (costCharges), so it is the
                    // total.
                    val tripPayActivityTvOrderAmount:AppCompatTextView = findViewById(R.id.tripPayActivityTvOrderAmount)
                    TextUtil.tvSetTextAfter(tripPayActivityTvOrderAmount,CalculateUtil.priceToString2(nAmount),"元")
                    // Writes the formatted amount back into the detail bean before the bean goes
                    // to tvSetTextOrderCalculate together with costCharges.
                    it.extraAmount = nAmount.trim().toString()
                    val tripPayActivityTvOrderCalculate:AppCompatTextView = findViewById(R.id.tripPayActivityTvOrderCalculate)
                    TextUtil.tvSetTextOrderCalculate(tripPayActivityTvOrderCalculate,it,costCharges,CalculateUtil.priceToString2(nAmount))
                    // Requested last because its observer compares the quota against amount, which
                    // is set just above.
                    viewModel.getOrderDeductingAmount(orderId)
                }
            }
            getOrderDeductingAmountData.observe(this@TripPayActivity) {
                it?.takeIf { res -> res.isSuccess() }?.data?.let { data->
                    deductingAmountBean = data
                    val quota = CalculateUtil.priceToString2(data.quota)
                    // Both sides are formatted strings parsed back to numbers. For example, amount
                    // "50.00" with quota "20.00" gives true, so the text below becomes "-20.00元".
                    // With quota "80.00" it gives false, and the shown total is repeated instead.
                    val quotaBelowTotal = amount.toDouble() > quota.toDouble()
                    // With a zero quota the deduction reads "-0.00元", and with a quota smaller
                    // than the total it reads the quota. Otherwise it repeats the total already in
                    // tripPayActivityTvOrderAmount, which getOrderDetailData always fills before
                    // this request is sent.
                    val deductingText = (if (CalculateUtil.priceToString2(data.quota) == "0.00") {
                        "-0.00元"
                    } else if (quotaBelowTotal) {
                        "-${quota}元"
                    } else {
                        "-${
                            findViewById<AppCompatTextView>(R.id.tripPayActivityTvOrderAmount).text.trim()
                        }"
                    })
                    val tripPayActivityTvDeductingAmount: AppCompatTextView = findViewById(R.id.tripPayActivityTvDeductingAmount)
                    TextUtil.tvSetText(tripPayActivityTvDeductingAmount,deductingText)
                    val tripPayActivityTvCanDeductingAmount: AppCompatTextView = findViewById(R.id.tripPayActivityTvCanDeductingAmount)
                    // Shows the full available quota, whether or not it exceeds the order total.
                    TextUtil.tvSetText(tripPayActivityTvCanDeductingAmount,"${CalculateUtil.priceToString2(data.quota)}元")
                }
            }
        }
    }

    /**
     * Each branch looks its view up again and matches it against the clicked view by equality.
     * Only the three views registered in initView send clicks here.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<RelativeLayout>(R.id.tripPayActivityRlRoute) -> {
                 val intent = Intent(this,RouteActivity::class.java)
                intent.putExtra("Id", orderId)
                startActivity(intent)
                withTransition()
            }
            // Coming back from the charges screen triggers onResume, which reruns the whole
            // request chain so the new charges and totals appear.
            findViewById<LinearLayout>(R.id.tripPayActivityLlAddNewCharges) -> {
                val intent = Intent(this,CostChargesActivity::class.java)
                intent.putExtra("Id", orderId)
                startActivity(intent)
                withTransition()
            }
            findViewById<LinearLayout>(R.id.tripPayActivityRlDeductingAmount) -> {
                // A tap made before the deduction result arrives is ignored.
                if (deductingAmountBean != null) {
                    val dialog = DeductingAmountDialog()
                    dialog.initView {
                        it.setData(deductingAmountBean!!)
                    }
                    dialog.show(supportFragmentManager)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume rather than once in initData, so the figures refresh whenever the
        // user returns from the route or charges screen.
        viewModel.getCostCharges(orderId)
    }
}
