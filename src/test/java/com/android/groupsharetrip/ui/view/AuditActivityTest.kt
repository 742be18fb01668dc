/*
 * Runs the approval screens end to end against the test backend. Setup signs in the applicant to
 * keep its token, creates an order through the backend with it, then signs the approver in, so the
 * app's stored login is the approver's. openFromMyApprovals finds the approvals tab, binds its
 * first row by hand and taps its audit button; tests build the audit screen from the returned
 * intent and check the stored order and approval log with the applicant's token.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.widget.dialog.BillRuleDialogB
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuditActivityTest {
    /**
     * The app's stored login is switched to the approver, so reads of the applicant's order send
     * this token instead.
     */
    private lateinit var applicant: String
    /**
     * Set by apply and, in the settlement test, by its own order creation.
     */
    private lateinit var orderId: String

    /** Member 1001 applies for a trip in own car 3001 (company 1's step waits on 1003), then 1003 signs in. */
    @Before
    fun start() {
        AppTest.start()
        applicant = AppTest.signIn().access_token
        apply("3001")
        AppTest.signIn("13900000003")
    }

    private fun apply(car: String) {
        // The answer's data field holds the new order id as a string.
        orderId = data(AppTest.backend("POST", "/api/order/order/cerate?carId=$car&travelReason=visit&roundTripFlag=false" +
            "&enterpriseId=1&hasPartner=0&endName=B&endPoint=116.326,39.984&startName=A&startPoint=116.397,39.908&type=site" +
            "&estimateStartTime=2030-01-01%2009:00:00&estimateEndTime=2030-01-01%2012:00:00&tripMode=automobile", token = applicant)).asString
    }

    /**
     * The answer's data member, or null if the JSON has none.
     */
    private fun data(answer: String) = JsonParser.parseString(answer).asJsonObject["data"]

    private fun order(): JsonObject = data(AppTest.backend("GET", "/api/order/order/$orderId", token = applicant)).asJsonObject

    /** My approvals' first tab as MyFragment opens it; taps the row's audit button and answers the screen it starts. */
    private fun openFromMyApprovals(): Intent {
        val activity = Robolectric.buildActivity(MyAuditActivity::class.java).setup().get()
        lateinit var list: RecyclerView
        AppTest.waitFor {
            // Until the tab with type argument 2 and its list exist, the condition returns false
            // and the wait goes on.
            val tab = activity.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("type") == 2 }
            list = tab?.view?.findViewById(R.id.tripChildFragmentList) ?: return@waitFor false
            (list.adapter?.itemCount ?: 0) > 0
        }
        // The first row's holder is created and bound directly, so the test does not depend on the
        // list laying out its rows.
        val row = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(0)).also { list.adapter!!.bindViewHolder(it, 0) }
        row.itemView.findViewById<View>(R.id.tripListRecycleViewAdapterBtnStart).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun submit(activity: FragmentActivity) {
        activity.findViewById<View>(R.id.auditActivityBtnSubmit).performClick()
        // Idling commits the confirmation dialog so it can be found among the fragments.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.first { it is TextHintDialog } as TextHintDialog
        dialog.requireView().findViewById<View>(R.id.textHintDialogTvSure).performClick()
    }

    @Test
    fun myApprovalsOpenTheWaitingApplication() {
        assertEquals(AuditActivity::class.java.name, openFromMyApprovals().component!!.className)
    }

    @Test
    fun theBillingRuleOpensItsDialog() {
        val activity = Robolectric.buildActivity(AuditActivity::class.java, openFromMyApprovals()).setup().get()
        activity.findViewById<View>(R.id.auditActivityRlRules).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.first { it is BillRuleDialogB }
        assertEquals("30（元/小时）", dialog.requireView().findViewById<TextView>(R.id.billRuleDialogBTvA).text.toString())
        // A second instance is set up and destroyed at once to check that it no longer holds an
        // EventBus registration.
        assertFalse(EventBus.getDefault().isRegistered(Robolectric.buildActivity(AuditActivity::class.java, activity.intent).setup().destroy().get())) // destroyed without finish
    }

    /** Submits with no reason (the code's own message), then with one; the screen closes once the stand-in took it. */
    private fun decide(activity: FragmentActivity, pass: Boolean) {
        // For a pass nothing is tapped, so the screen's initial choice is submitted.
        if (!pass) activity.findViewById<View>(R.id.auditActivityLlNoPass).performClick()
        submit(activity)
        // The first attempt has no reason, so the screen must answer with its reason message
        // instead of sending.
        AppTest.waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.please_input_audit_reasons) }
        activity.findViewById<EditText>(R.id.auditActivityEtAuditReason).setText("意见")
        submit(activity)
        AppTest.waitFor { activity.isFinishing }
    }

    /**
     * The approval log as raw JSON text, searched for the reason typed in decide.
     */
    private fun logged() = data(AppTest.backend("GET", "/api/order/order/orderApprovalLogs/$orderId", token = applicant)).toString()

    @Test
    fun approvalLetsTheTripStart() {
        decide(Robolectric.buildActivity(AuditActivity::class.java, openFromMyApprovals()).setup().get(), true)
        // Read back through the backend, so this checks what was stored rather than what the
        // screen shows.
        assertEquals("pass", order()["auditStatus"].asString)
        assertTrue(logged().contains("意见"))
    }

    @Test
    fun rejectionNeedsAReason() {
        decide(Robolectric.buildActivity(AuditActivity::class.java, openFromMyApprovals()).setup().get(), false)
        assertEquals("reject", order()["auditStatus"].asString)
        assertTrue(logged().contains("意见"))
    }

    /** In 1003's own car 3003 the company's step (1003's) is the only one: 1003 is asked for a reason as its approver. */
    @Test
    fun anApproverOwningTheCarRejectsWithAReason() {
        // orderId now points at this order, which openFromMyApprovals is expected to find in the
        // first row.
        apply("3003")
        decide(Robolectric.buildActivity(AuditActivity::class.java, openFromMyApprovals()).setup().get(), false)
        assertEquals("reject", order()["auditStatus"].asString)
    }

    /** Member 1001's finished bike trip waits on company 1's finance step; 1003 sees its amount and consents: it is settled. */
    @Test
    fun settlementIsApproved() {
        // The order is created, started, completed and settled directly with the applicant's
        // token, leaving the approval as the only step taken in the app.
        orderId = data(AppTest.backend("POST", "/api/order/order/cerate?enterpriseId=1&travelReason=9101&tripMode=electrocar" +
            "&type=Punch&startPoint=116.3975,39.9087&startName=A&electrocarPhoto=p.jpg", token = applicant)).asString
        AppTest.backend("POST", "/api/order/order/start/$orderId", "{\"startName\": \"A\", \"startPoint\": \"116.3975,39.9087\"}", applicant)
        AppTest.backend("POST", "/api/order/order/complete/$orderId", "{\"endName\": \"B\", \"endPoint\": \"116.326,39.984\"}", applicant)
        AppTest.backend("POST", "/api/order/order/settlement/$orderId", null, applicant)
        val intent = openFromMyApprovals()
        // A settlement awaiting approval opens the pay audit screen instead of AuditActivity.
        assertEquals(AuditPayActivity::class.java.name, intent.component!!.className)
        assertFalse(EventBus.getDefault().isRegistered(Robolectric.buildActivity(AuditPayActivity::class.java, intent).setup().destroy().get())) // destroyed without finish
        val activity = Robolectric.buildActivity(AuditPayActivity::class.java, intent).setup().get()
        // The expected text comes from the app's own price formatter plus 元, so only the screen's
        // use of it is checked.
        assertEquals(com.android.groupsharetrip.util.CalculateUtil.priceToString2(order()["amount"].asString) + "元",
            activity.findViewById<TextView>(R.id.auditActivityTvTripMoney).text.toString())
        decide(activity, true)
        // This approval is checked on the order's status, where the trip approvals check
        // auditStatus.
        assertEquals("settlement", order()["status"].asString)
    }
}
