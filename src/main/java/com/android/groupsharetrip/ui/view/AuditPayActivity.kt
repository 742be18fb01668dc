/*
 * Shows a trip waiting for payment audit, lets the user mark it as passed or not passed, and
 * submits that choice with a typed reason through AuditViewModel. The trip is not read from the
 * intent. It arrives as a sticky EventBus event. initView registers with the bus, and the sticky
 * TripListChildBean is then delivered to onMoonEvent, which stores it and calls setData to fill
 * the views. The initData call to setData does nothing while the bean is still null. auditIsPass
 * is shared state: the pass and not-pass rows write it, and the submit dialog reads it. A
 * successful submit result finishes the screen and posts a sticky TripChildFragmentBean.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseLifeCycleActivity
import com.android.groupsharetrip.bean.AllBusBean
import com.android.groupsharetrip.bean.CarRulesBean
import com.android.groupsharetrip.bean.TripListBean
import com.android.groupsharetrip.ui.viewmodel.AuditViewModel
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.ImageUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.BaseEditText
import com.android.groupsharetrip.widget.dialog.BillRuleDialog
import com.android.groupsharetrip.widget.dialog.BillRuleDialogB
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.google.gson.Gson
import com.noober.background.view.BLConstraintLayout
import com.noober.background.view.BLLinearLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AuditPayActivity : BaseLifeCycleActivity<AuditViewModel>(), View.OnClickListener {
    private val TAG = AuditPayActivity::class.java.simpleName
    private var tripListChildBean: TripListBean.TripListChildBean? = null
    /**
     * Defaults to true, so submitting without tapping either row sends a pass.
     */
    private var auditIsPass = true
    override fun getLayoutId(): Int =
        R.layout.audit_pay_activity

    /**
     * 是否审核通过
     */
    private fun setAuditState(auditIsPass: Boolean) {
        // The submit dialog reads this stored value. Each icon pair is mutually exclusive: true
        // marks the pass icon as chosen, and false marks the not-pass icon.
        this.auditIsPass = auditIsPass
        findViewById<AppCompatImageView>(R.id.auditActivityIvNoPass).setImageResource(if (auditIsPass) R.drawable.icon_audit_no_choose else R.drawable.icon_audit_choose)
        findViewById<AppCompatImageView>(R.id.auditActivityIvPass).setImageResource(if (auditIsPass) R.drawable.icon_audit_choose else R.drawable.icon_audit_no_choose)
    }

    /**
     * 设置详情信息
     */
    private fun setData() {
        tripListChildBean?.let { childBean ->
            val billRules = childBean.billRules?.let { it.substring(1, it.length - 1) }
            val toCarRulesBean = Gson().fromJson("{$billRules}", CarRulesBean::class.java)
            TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.auditActivityTvTripReason), childBean.travelReason)
            TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.auditActivityTvStartUseCarTime), childBean.actualStartTime)
            TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.auditActivityTvEndUseCarTime), childBean.actualEndTime)
            // The amount is formatted by CalculateUtil.priceToString2, and the yuan suffix is
            // added here.
            TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.auditActivityTvTripMoney), CalculateUtil.priceToString2(childBean.amount) + "元")
            TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.auditActivityTvStartAddress), childBean.startName)
            TextUtil.tvSetText(findViewById<AppCompatTextView>(R.id.auditActivityTvEndAddress), childBean.endName)
            //设置计费规则显示
            TextUtil.tvSetCarRules(findViewById<AppCompatTextView>(R.id.auditActivityTvRulesName), toCarRulesBean, false)
            ImageUtil.ivSetCarRules(findViewById<AppCompatImageView>(R.id.auditActivityIva), toCarRulesBean)
            // The listener is attached again on every setData call. It opens RouteActivity with
            // the trip id under the "Id" key, and sends an empty string when the id is null.
            findViewById<BLConstraintLayout>(R.id.auditActivityRoute).setOnClickListener {
                startActivity(Intent(this, RouteActivity::class.java).apply {
                    putExtra("Id", tripListChildBean?.id ?: "")
                })
                withTransition()
            }
        }
    }

    override fun finish() {
        super.finish()
        // Leaves the bus once the screen finishes, so no further sticky trip events reach it.
        EventBusUtil.unregister(this@AuditPayActivity)
    }

    // Destroyed without finish (a configuration change), it leaves the bus too.
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this@AuditPayActivity)
    }

    override fun initData() {
        super.initData()
        setData()
    }

    override fun initView() {
        super.initView()
        // Registering makes EventBus deliver the last sticky TripListChildBean to onMoonEvent.
        // With POSTING mode this delivery happens right away, on this thread.
        EventBusUtil.register(this@AuditPayActivity)
        findViewById<BLLinearLayout>(R.id.auditActivityRlRules).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.auditActivityBtnSubmit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.auditActivityLlPass).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.auditActivityLlNoPass).setOnClickListener(this)
    }

    override fun initViewModel() {
        // Only a non-null, successful response is acted on. Failures leave the screen open with no
        // message.
        viewModel.putAuditData.observe(this) {
            if (it != null && it.isSuccess()) {
                finish()
                // The sticky post carries type 1 and getTypeB 3, so a subscriber registered later
                // still receives it.
                EventBusUtil.postSticky(AllBusBean.TripChildFragmentBean().apply {
                    type = 1
                    getTypeB = 3
                })
                showToast("提交审核成功")
            }
        }
    }

    override fun onClick(view: View?) {
        // Each branch compares the clicked view with the view looked up by id.
        when (view) {
            findViewById<BLLinearLayout>(R.id.auditActivityRlRules) -> {
                //查看计费规则
                tripListChildBean?.billRules?.let { billRules ->
                    Gson().fromJson("{${billRules.substring(1, billRules.length - 1)}}", CarRulesBean::class.java)?.let { bean ->
                        if (bean.mapFlag == "1") {
                            // The rules are parsed again with the same trim-and-wrap step as
                            // setData. A mapFlag of "1" shows only the rate in BillRuleDialog.
                            BillRuleDialog().apply {
                                initView { setData(bean.rate) }
                            }.show(supportFragmentManager)
                        } else if (bean.mapFlag == "0" && bean.type == "3") {
                            // A mapFlag of "0" combined with type "3" passes the whole bean to
                            // BillRuleDialogB. Any other combination opens no dialog.
                            BillRuleDialogB().apply {
                                initView { setData(bean) }
                            }.show(supportFragmentManager)
                        }
                    }
                }
            }
            findViewById<LinearLayout>(R.id.auditActivityLlNoPass) ->//审核不通过
                setAuditState(false)
            findViewById<AppCompatButton>(R.id.auditActivityBtnSubmit) ->//提交审核
                textHintDialog.apply {
                    initView {
                        setContent(R.string.warm_prompt, "是否确认提交?")
                    }
                    // A confirm listener is set on the shared dialog on each submit tap. It sends
                    // the trimmed reason and the current auditIsPass, and only when the trip has a
                    // non-null id.
                    setSureClickListener {
                        tripListChildBean?.id?.let {
                            viewModel.checkPayAuditReason(
                                it,
                                findViewById<BaseEditText>(R.id.auditActivityEtAuditReason).text.toString()
                                    .trim(),
                                auditIsPass
                            )
                        }
                    }
                }.show(supportFragmentManager)
            findViewById<LinearLayout>(R.id.auditActivityLlPass) ->//审核通过
                setAuditState(true)
        }
    }

    /**
     * One dialog instance is created with the activity and reused for every submit.
     */
    private val textHintDialog = TextHintDialog()


    /**
     * Each non-null bean replaces the stored trip and refreshes the views. A null event is
     * ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun onMoonEvent(tripListChildBean: TripListBean.TripListChildBean?) {
        tripListChildBean?.let {
            this@AuditPayActivity.tripListChildBean = it
            setData()
        }
    }
}
