/*
 * Shows one trip's details. The trip bean arrives as a sticky EventBus event and is kept in
 * tripListChildBean. setData copies its fields into the views, picks which rows are visible and
 * asks TripDetailViewModel for the trip's audit records. The observer set in initViewModel
 * combines each audit-record response with the trip's status and audit status into the timeline
 * list given to AuditRecordRecycleViewAdapter. Clicks open the cost-charges screen, a bill-rule
 * dialog chosen from the trip's billRules, or the route screen; the route screen is gated by
 * isLookRoute and the "status" intent extra.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseDialogFragment
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AuditRecordBean
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.bean.PartnerBean
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.constant.enumconfig.TripStatus
import com.android.groupsharetrip.ui.adapter.AuditRecordRecycleViewAdapter
import com.android.groupsharetrip.ui.viewmodel.TripDetailViewModel
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageLoadUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.dialog.TripBillRuleDialogA
import com.android.groupsharetrip.widget.dialog.TripBillRuleDialogB
import com.android.groupsharetrip.widget.dialog.TripBillRuleDialogC

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.scwang.smart.refresh.layout.util.SmartUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 行程详情界面
 */


class TripDetailActivity : BaseLifeCycleActivity<TripDetailViewModel>(), View.OnClickListener{

    /**
     * Trip being shown, null until onMoonEvent stores one. setData renders nothing while it is
     * null, whereas isLookRoute treats a null trip as routable.
     */
    private var tripListChildBean: TripListBean.TripListChildBean? = null

    /**
     * Set in setData only when the trip's roundTripFlag string is exactly "true"; any other value,
     * including null, leaves it false. The price-row click toggles isOpenMorePrice only when this
     * is true.
     */
    private var roundTripFlag = false

    /**
     * Starts false and is flipped by each click on the price row of a round trip.
     */
    private var isOpenMorePrice = false

    /**
     * Timeline rows, rebuilt from scratch on every audit-record emission and then passed to the
     * adapter.
     */
    private val arrayListAuditRecord = arrayListOf<AuditRecordBean>()

    private var costCharges = ""

    /**
     * Order id copied from the trip in setData and sent as the "Id" extra to CostChargesActivity.
     * It stays empty if no trip with an id has arrived.
     */
    private var orderId = ""

    override fun getLayoutId(): Int {
        return R.layout.tripdetailactivity
    }

    /**
     * Read once on first use from the launching intent, and empty when the extra is missing. The
     * value "reject" hides the route row in setData and blocks the route click even when
     * isLookRoute allows it.
     */
    private val status by lazy {
        intent?.getStringExtra("status") ?: ""
    }

    /**
     * Single adapter instance, attached to the list in initData and fed by the audit-record
     * observer.
     */
    private val auditRecordRecycleViewAdapter = AuditRecordRecycleViewAdapter()

    override fun initData() {
        super.initData()
        findViewById<RecyclerView>(R.id.tripDetailActivityListAuditRecord).adapter =
            auditRecordRecycleViewAdapter
        // Runs before every draw, so the line view keeps following the list height as records are
        // added; it is set to the list's measured height minus SmartUtil.dp2px(20f), only when that
        // changed (setting layoutParams requests another layout, and so another pre-draw).
        // Returning true lets the draw go ahead.
        findViewById<RecyclerView>(R.id.tripDetailActivityListAuditRecord).viewTreeObserver.addOnPreDrawListener {
            val height = this.findViewById<RecyclerView>(R.id.tripDetailActivityListAuditRecord).measuredHeight
            val layoutParams = this.findViewById<View>(R.id.tripDetailActivityView).layoutParams
            if (layoutParams.height != height - SmartUtil.dp2px(20f)) {
                layoutParams.height = height - SmartUtil.dp2px(20f)
                this.findViewById<View>(R.id.tripDetailActivityView).layoutParams = layoutParams
            }
            true
        }
        // Renders the trip if the sticky event was already delivered during registration. With no
        // trip yet this call does nothing, and onMoonEvent renders the trip later.
        setData()
    }


    /**
     * Decides whether the route can be viewed. No trip yields true, and audit status "to_audit"
     * yields false whatever the status. Audit status "pass" with status reject, cancel, withdraw
     * or to_start also yields false, and everything else yields true. Example: auditStatus "pass"
     * with status "cancel" sets hidesRoute and returns false, while auditStatus "reject" with the
     * same status returns true.
     */
    private fun isLookRoute(): Boolean {
        if (tripListChildBean == null) {
            return true
        } else {
           var hidesRoute = false
           if ("pass" == tripListChildBean?.auditStatus && (
                "reject" == tripListChildBean?.status
                   ||"cancel" == tripListChildBean?.status
                   ||"withdraw" == tripListChildBean?.status
                   || "to_start" == tripListChildBean?.status)
           ) {
               hidesRoute = true
           }
           return if ("to_audit" == tripListChildBean?.auditStatus) {
               false
           }else{
               !hidesRoute
           }
        }
    }

    private fun setData() {
        tripListChildBean?.let { data ->
            TextUtil.tvSetText(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripNumber),
                data.sn
            )
            // partners holds a JSON array that Gson parses into PartnerBean items, whose names are
            // joined with commas; two partners named A and B show as "A,B". A trip without a
            // partner shows a fixed placeholder text instead.
            if (data.hasPartner) {
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripPartner),
                    Gson().fromJson<List<PartnerBean>>(
                        data.partners,
                        object : TypeToken<List<PartnerBean>>() {}.type
                    ).joinToString(",") { it.name })
            } else {
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripPartner),
                    "无"
                )
            }
            // Only tripMode "automobile" counts as a car and shows the car info block. Any other
            // mode, including null, takes the electric-vehicle branch, which hides that block and
            // shows the vehicle photo instead.
            if ("automobile" == data.tripMode) {
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripMode),
                    "汽车"
                )
                findViewById<LinearLayout>(R.id.tripDetailActivityLlCarInfo).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.tripDetailActivityLlElectrocarPhoto).visibility =
                    View.GONE
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvBusNumber),
                    data.carLicensePlate
                )
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvBrandCars),
                    data.vehicleType
                )
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvCarOwnerName),
                    data.vehicleOwnerName
                )
                TextUtil.tvSetTextTripIsBackTracking(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvIsBackTracking),
                    data.roundTripFlag
                )
            } else {
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripMode),
                    "电动车"
                )
                findViewById<LinearLayout>(R.id.tripDetailActivityLlCarInfo).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.tripDetailActivityLlElectrocarPhoto).visibility =
                    View.VISIBLE
                // The photo is loaded only when a path is present, by appending the path to a
                // fixed storage base URL.
                data.electrocarPhoto?.let {
                    ImageLoadUtil.loadFileOrUrlDefault(
                        findViewById<ImageView>(R.id.tripDetailActivityIvElectrocarPhoto),
                        "https://wx.tripapp.example/storage${it}"
                    )
                }
            }
            TextUtil.tvSetText(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvConsumptionQuota),
                CalculateUtil.priceToString2(data.deductionsQuota) + "元"
            )
            roundTripFlag = "true" == data.roundTripFlag
            // The trip price row shows the result of CalculateUtil.sub on amount and
            // additionalCosts. The amount row below shows amount itself, and the cost-charges row
            // shows additionalCosts.
            TextUtil.tvSetText(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripPrice),
                CalculateUtil.sub(data.amount, data.additionalCosts) + "元"
            )
            TextUtil.tvSetText(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripAmount),
                CalculateUtil.priceToString2(data.amount) + "元"
            )
            TextUtil.tvSetTextTripAddress(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripStartAddress),
                data.startName
            )
            TextUtil.tvSetTextTripAddress(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripEndAddress),
                data.endName
            )
            TextUtil.tvSetTextWayClockIn(
                findViewById<AppCompatTextView>(R.id.tripListRecycleViewAdapterTvWayClockIn),
                data.type
            )
            TextUtil.tvSetText(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvUseCarName),
                data.rentName
            )
            TextUtil.tvSetText(
                findViewById<AppCompatTextView>(R.id.tripDetailActivityTvCostCharges),
                CalculateUtil.priceToString2(data.additionalCosts) + "元"
            )
            // The whole price block is visible only when the trip's isShowPrice is set.
            findViewById<LinearLayout>(R.id.tripDetailActivityLlPrice).visibility=if(data.isShowPrice) View.VISIBLE else View.GONE

            // Without an actual start time, the trip time falls back to the creation time, and the
            // car-use time row and its divider are hidden. Otherwise the actual start time fills
            // both the trip time row and the car-use time row.
            if (data.actualStartTime.isNullOrEmpty()) {
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripTime),
                    data.createTime
                )
                findViewById<LinearLayout>(R.id.tripDetailActivityLlUseCarTime).visibility =
                    View.GONE
                findViewById<View>(R.id.tripDetailActivityUseCarTimeLine).visibility = View.GONE
            } else {
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvTripTime),
                    data.actualStartTime
                )
                TextUtil.tvSetText(
                    findViewById<AppCompatTextView>(R.id.tripDetailActivityTvCarRentalTime),
                    data.actualStartTime
                )
            }
            // Route row visibility comes from isLookRoute, and the intent's "reject" status then
            // overrides it to hidden.
            findViewById<LinearLayout>(R.id.tripDetailActivityLlLookRoute).visibility =
                if (isLookRoute()) View.VISIBLE else View.GONE
            if (status == "reject"){
                findViewById<LinearLayout>(R.id.tripDetailActivityLlLookRoute).visibility =
                     View.GONE
            }
            // Audit records are fetched only for a trip that has an id. The result arrives through
            // the getAuditRecordData observer set up in initViewModel.
            data.id?.let {
                orderId = it
                getViewModel().getAuditRecord(it)
            }
        }
    }

    /**
     * Unregisters here to pair with the register() call in initView; onDestroy does so when the
     * screen is destroyed without finish.
     */
    override fun finish() {
        super.finish()
        EventBusUtil.unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun initView() {
        super.initView()
        // Registering delivers any sticky trip event straight to onMoonEvent, which fills the
        // views. Clicks on all four rows are routed to onClick.
        EventBusUtil.register(this)
        findViewById<RelativeLayout>(R.id.tripDetailActivityRlLookRoute).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tripDetailLlTripPrice).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.tripDetailActivityRlCostCharges).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.tripDetailActivityRlTripAmount).setOnClickListener(this)
    }

    override fun initViewModel() {
        // Each emission clears and rebuilds the timeline. Pay-before-flag records come first,
        // headed by a line chosen from the trip status and followed by a paid-and-awaiting-review
        // line. Without such records, only a settlement_be_approved trip gets that awaiting line.
        // Next comes a line for the audit status, then the start-before-flag records, and the
        // submitted line always ends the list.
        getViewModel().getAuditRecordData.observe(this) {
            arrayListAuditRecord.clear()
            // A null or empty response skips everything up to the final add, so the timeline then
            // holds only the submitted line and is never empty.
            it?.data?.let { data ->
                if (data.isNotEmpty()) {
                    val orderStartBeforeFlagList =
                        data.filter { it.type == "order_start_before_flag" }
                    val orderPayBeforeFlagList =
                        data.filter { it.type == "order_pay_before_flag" }
                    // Example: status settlement with one pay record and one start record gives
                    // this order: approved line, the pay record, paid-awaiting line, an optional
                    // audit-status line, the start record, submitted line.
                    if (orderPayBeforeFlagList.isNotEmpty()) {
                        tripListChildBean?.let {
                            if (it.status == TripStatus.settlement_be_reject.name) {
                                arrayListAuditRecord.add(AuditRecordBean().apply {
                                    reason = "行程支付已驳回"
                                })
                            }
                            if (it.status == TripStatus.settlement_be_approved.name) {
                                arrayListAuditRecord.add(AuditRecordBean().apply {
                                    reason = "行程支付待审核"
                                })
                            }
                            if (it.status == TripStatus.settlement.name) {
                                arrayListAuditRecord.add(AuditRecordBean().apply {
                                    reason = "行程支付审核成功"
                                })
                            }
                        }
                        arrayListAuditRecord.addAll(orderPayBeforeFlagList)
                        arrayListAuditRecord.add(AuditRecordBean().apply {
                            reason = "行程已支付，等待审核"
                        })
                    } else {
                        tripListChildBean?.let {
                            if (it.status == TripStatus.settlement_be_approved.name) {
                                arrayListAuditRecord.add(AuditRecordBean().apply {
                                    reason = "行程已支付，等待审核"
                                })
                            }
                        }
                    }
                    tripListChildBean?.let {
                        // A return of 0 is taken to mean there is no line for this audit status,
                        // and nothing is added.
                        val endTextId = TextUtil.getTextAuditRecordEnd(it.auditStatus)
                        if (endTextId != 0){
                            arrayListAuditRecord.add(AuditRecordBean().apply {
                                reason = TextUtil.tvGetStr(this@TripDetailActivity, endTextId)
                            })
                        }
                    }
                    if (orderStartBeforeFlagList.isNotEmpty()) {
                        arrayListAuditRecord.addAll(orderStartBeforeFlagList)
                    }
                }
            }
            arrayListAuditRecord.add(AuditRecordBean().apply {
                reason = "行程已提交，等待审核"
            })
            auditRecordRecycleViewAdapter.setData(arrayListAuditRecord)
        }
    }

    override fun onClick(v: View?) {
       // The clicked row is identified by comparing it with each view looked up again by id.
       if (v == findViewById<RelativeLayout>(R.id.tripDetailActivityRlCostCharges)){
           val intent = Intent(this, CostChargesActivity::class.java)
           // The "data" extra is always "0" here, and orderId may still be empty.
           intent.putExtra("data", "0")
           intent.putExtra("Id", orderId)
           startActivity(intent)
           withTransition()
       }else if (v == findViewById<RelativeLayout>(R.id.tripDetailActivityRlTripAmount)){
           tripListChildBean?.let {
               it.billRules?.let { billRules ->
                   // Drop the surrounding brackets and wrap the content as a JSON object
                   val rules = billRules.substring(1, billRules.length - 1)
                   // For example, billRules ["type":"3"] becomes {"type":"3"} before Gson parses
                   // it into CarRulesBean.
                   val json = Gson().fromJson("{$rules}", CarRulesBean::class.java)
                   var dialog: BaseDialogFragment? = null

                   // Type "3" always uses dialog C. Otherwise mapFlag "0" picks A and "1" picks B.
                   // Any other mapFlag leaves dialog null, so the elvis return exits without
                   // showing anything.
                   if ("3" == json.type) {
                       dialog = TripBillRuleDialogC()
                   } else {
                       if ("0" == json.mapFlag) {
                           dialog = TripBillRuleDialogA()
                       } else if ("1" == json.mapFlag) {
                           dialog = TripBillRuleDialogB()
                       }
                   }
                   dialog?.apply {
                       // The block given to baseInitView hands the whole trip to the dialog
                       // through setOrderCalculateData.
                       baseInitView {
                           setOrderCalculateData(it)
                       }
                   }?:return
                   dialog.show(supportFragmentManager)
               }
           }
       }else if (v == findViewById<LinearLayout>(R.id.tripDetailLlTripPrice)){
           // Only round trips react to this click.
           if (roundTripFlag){
               isOpenMorePrice = !isOpenMorePrice
           }

       }else if (v == findViewById<RelativeLayout>(R.id.tripDetailActivityRlLookRoute)){
           // Opening the route needs both isLookRoute and a status extra other than "reject",
           // which matches the visibility rule in setData. With no trip or no id, RouteActivity is
           // started without an "Id" extra.
           if (isLookRoute()) {
               if (status == "reject") {
                   return
               }
               val intent = Intent(this, RouteActivity::class.java)
               tripListChildBean?.let { bean ->
                   bean.id?.let {
                       intent.putExtra("Id", it)
                   }
               }
               startActivity(intent)
               withTransition()
           }
       }

    }

    /**
     * The subscription is sticky with POSTING mode, so a trip posted before this screen registered
     * is delivered during register, on the registering thread. Each later post replaces the trip,
     * re-renders every view and fetches the audit records again.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    fun onMoonEvent(bean: TripListBean.TripListChildBean) {
        tripListChildBean = bean
        setData()

    }

    override fun onResume() {
        super.onResume()
    }


}
