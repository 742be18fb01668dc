/*
 * Shows a trip awaiting review, lets the user choose pass or reject and enter a reason, then
 * submits the decision. The trip arrives as a sticky EventBus event in onMoonEvent, which stores
 * it and fills the views through setData; initData also calls setData, which does nothing until a
 * trip is stored. Submitting opens a confirm dialog that calls viewModel.checkAuditReason. When
 * putAuditData reports success, the screen finishes, posts a sticky TripChildFragmentBean and
 * shows a toast.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean.TripChildFragmentBean
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.bean.TripListBean.TripListChildBean
import com.android.groupsharetrip.ui.viewmodel.AuditViewModel
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageUtil.ivSetCarRules
import com.android.groupsharetrip.util.TextUtil.tvSetCarRules
import com.android.groupsharetrip.util.TextUtil.tvSetText
import com.android.groupsharetrip.util.UserUtil
import com.android.groupsharetrip.widget.dialog.BillRuleDialog
import com.android.groupsharetrip.widget.dialog.BillRuleDialogB
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.auditactivity.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AuditActivity : BaseLifeCycleActivity<AuditViewModel>(), View.OnClickListener {
    private val tag = AuditActivity::class.java.simpleName
    private var tripListChildBean: TripListChildBean? = null
    /**
     * Starts true, so a submit without tapping either option sends a pass; only setAuditState
     * changes it.
     */
    private var auditIsPass = true
    /**
     * One dialog instance is reused; each submit tap sets its content and confirm listener again
     * before showing it.
     */
    private val textHintDialog: TextHintDialog = TextHintDialog()
    /**
     * Sent with every submit; setData sets it true only when the trip's rentFlag is null.
     */
    private var canSetAuditReason = true
    override fun getLayoutId(): Int {
        return R.layout.auditactivity
    }

    private fun setData() {
        if (tripListChildBean != null) {
            // billRules carries its content wrapped in one outer character pair; rewrap it as a JSON object
            val carRuleBean: CarRulesBean = Gson().fromJson(
                "{" + tripListChildBean?.billRules?.let {
                    it.substring(1, it.length - 1)
                } + "}", CarRulesBean::class.java
            )
            // This flag and the trip-reason row test rentFlag for null only, while the
            // audit-reason row below also hides for an empty rentFlag.
            canSetAuditReason = tripListChildBean!!.rentFlag == null
            // The reason input shows only when rentFlag is null or empty and the renter is not the
            // current user; for example, rentFlag "" with another user's phone shows it.
            auditActivityRlAuditReason.visibility =
                if (tripListChildBean?.rentFlag.isNullOrEmpty() && tripListChildBean?.rentUsername != UserUtil.getUserPhone()) View.VISIBLE else View.GONE
            auditActivityRlTripReason.visibility =
                if (tripListChildBean!!.rentFlag == null) View.VISIBLE else View.GONE
            auditActivityTvTripReason.tvSetText(tripListChildBean!!.travelReason)
            auditActivityTvStartUseCarTime.tvSetText(tripListChildBean!!.estimateStartTime)
            auditActivityTvEndUseCarTime.tvSetText(tripListChildBean!!.estimateEndTime)
            auditActivityTvRulesName.tvSetCarRules(carRuleBean, false)
            ivSetCarRules(auditActivityIva, carRuleBean)
        }
    }

    override fun initView() {
        super.initView()
        EventBusUtil.register(this)
        auditActivityRlRules.setOnClickListener(this)
        auditActivityBtnSubmit.setOnClickListener(this)
        auditActivityLlPass.setOnClickListener(this)
        auditActivityLlNoPass.setOnClickListener(this)
    }

    /**
     * Pairs with the register call in initView, so the subscription ends as soon as finish is
     * called; onDestroy ends it when the screen is destroyed without finish.
     */
    override fun finish() {
        super.finish()
        EventBusUtil.unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    override fun initData() {
        super.initData()
        setData()
    }

    private fun setAuditState(auditIsPass: Boolean) {
        this.auditIsPass = auditIsPass
        // The two icons always show opposite states: false marks the reject icon chosen and the
        // pass icon unchosen.
        auditActivityIvNoPass.setImageResource(if (auditIsPass) R.drawable.icon_audit_no_choose else R.drawable.icon_audit_choose)
        auditActivityIvPass.setImageResource(if (auditIsPass) R.drawable.icon_audit_choose else R.drawable.icon_audit_no_choose)
    }

    override fun onClick(v: View?) {
        when (v) {
            auditActivityRlRules -> {
                // Does nothing when no trip has arrived or its billRules is null.
                tripListChildBean?.billRules?.let { billRules ->
                    val carRuleBean: CarRulesBean? = Gson().fromJson(
                        "{" + billRules.substring(
                            1,
                            billRules.length - 1
                        ) + "}", CarRulesBean::class.java
                    )
                    if (carRuleBean != null) {
                        // mapFlag "1" opens the rate dialog, and mapFlag "0" with type "3" opens
                        // the full-rule dialog; any other pair opens no dialog.
                        if (carRuleBean.mapFlag == "1") {
                            val dialog: BillRuleDialog = BillRuleDialog()
                            dialog.initView {
                                setData(carRuleBean.rate)
                            }
                            dialog.show(supportFragmentManager)
                        } else if (carRuleBean.mapFlag == "0" && carRuleBean.type == "3") {
                            val dialog: BillRuleDialogB = BillRuleDialogB()
                            dialog.initView {
                                setData(carRuleBean)
                            }
                            dialog.show(supportFragmentManager)
                        }
                    }
                }
            }
            auditActivityLlNoPass -> {
                setAuditState(false)
            }
            auditActivityLlPass -> {
                setAuditState(true)
            }
            auditActivityBtnSubmit -> {
                textHintDialog.initView {
                    setContent(R.string.warm_prompt, "是否确认提交?")
                }
                // The decision is sent only on confirm and only when the trip has an id; the
                // reason text is trimmed first.
                textHintDialog.setSureClickListener {
                    tripListChildBean?.id?.let {
                        viewModel.checkAuditReason(
                            it,
                            auditActivityEtAuditReason.text.toString().trim(),
                            auditIsPass,
                            canSetAuditReason
                        )
                    }
                }
                textHintDialog.show(supportFragmentManager)
            }
        }
    }

    override fun initViewModel() {
        viewModel.putAuditData.observe(this) {
            // Only a non-null, successful response acts; on failure the screen stays open for
            // another try.
            if (it != null && it.isSuccess()) {
                finish()
                // Posted sticky so a subscriber that registers later still gets type 1 and
                // getTypeB 3.
                EventBusUtil.postSticky(TripChildFragmentBean().apply {
                    type = 1
                    getTypeB = 3
                })
                showToast("提交审核成功")
            }
        }
    }

    /**
     * Sticky delivery hands over the last TripListChildBean posted, even one posted before this
     * screen registered. With POSTING it runs on the poster's thread, so that earlier event is
     * handled inside the register call in initView. A null event is ignored and keeps the current
     * trip.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun onMoonEvent(tripChildBean: TripListChildBean?) {
        if (tripChildBean != null) {
            tripListChildBean = tripChildBean
            setData()
        }
    }
}
