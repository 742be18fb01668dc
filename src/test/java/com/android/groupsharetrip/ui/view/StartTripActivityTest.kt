/*
 * Drives the running-trip, extra-cost and payment screens under Robolectric, and after each UI
 * step checks the order's state through AppTest.backend. Before every test the default member is
 * signed in and location permissions are granted. Orders come from Trips and from the started and
 * finished helpers, which chain the application, start and completion requests. The trip helper
 * opens StartTripActivity only after the home map has stored a location, and builds MainActivity
 * first when none is stored. Most steps are a click followed by AppTest.waitFor on a view state, a
 * started activity, a dialog fragment or the order status on the backend.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.bean.AddressBean
import com.android.groupsharetrip.util.CalculateUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.ImRoundImageViewOnlyShow
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.dialog.DeductingAmountDialog
import com.android.groupsharetrip.widget.dialog.QMUILoadingViewDialog
import com.android.groupsharetrip.widget.dialog.TipsDialog
import com.android.groupsharetrip.widget.dialog.TripDeductingAmountDialog
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTripActivityTest {
    /**
     * Access token of the default member, set again before every test and sent with each
     * AppTest.backend call.
     */
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        token = AppTest.signIn().access_token
        // Set before any activity is built, so every screen a test opens sees this stored flag and
        // the three granted location permissions.
        SPHelper.put("firstTripPermissionSetting", true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    /**
     * Applies for a trip of the given type and posts its start at a fixed start point, then
     * returns the order id, so the order is already running when a screen opens it.
     */
    private fun started(type: String = "site"): String = Trips.apply(token, type = type).also {
        AppTest.backend("POST", "/api/order/order/start/$it?startName=a&startPoint=116.397,39.908", token = token)
    }

    /**
     * A running site trip that is then completed at a fixed end point, so its order is ready for
     * extra costs and payment.
     */
    private fun finished(): String = started().also {
        AppTest.backend("POST", "/api/order/order/complete/$it?endName=b&endPoint=116.326,39.984", token = token)
    }

    /** The running trip's screen, opened (as from the Trips tab) once the home map has located the member. */
    private fun trip(id: String): StartTripActivity {
        // MainActivity is built only while no location is stored, with the user check flag set to
        // "false" first, and the wait ends once the map has written currentLocationInfo.
        if (SPHelper.getString("currentLocationInfo").isEmpty()) {
            SPHelper.put("userCheckInvalid", "false")
            Robolectric.buildActivity(MainActivity::class.java).setup()
            AppTest.waitFor { SPHelper.getString("currentLocationInfo").isNotEmpty() }
        }
        // The order id goes in the "Id" extra, and the screen counts as ready only when its load
        // view reaches SUCCESS, so callers can click straight away.
        val activity = Robolectric.buildActivity(StartTripActivity::class.java, Intent().putExtra("Id", id)).setup().get()
        AppTest.waitFor { activity.findViewById<LoadTipsView>(R.id.startTripActivityLoadView).state == State.SUCCESS }
        return activity
    }

    private fun confirm(activity: FragmentActivity) = Trips.confirm(activity)

    @Test
    fun startsTheTripWhereTheMemberIs() {
        val id = Trips.apply(token)
        val activity = trip(id)
        // Runs the round image view's draw path on an offscreen 100 by 100 bitmap.
        activity.findViewById<ImRoundImageViewOnlyShow>(R.id.startTripActivityIvUserImg).apply { setImageDrawable(ColorDrawable(Color.GRAY)) }
            .draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))) // a plain colour as the avatar
        // The start button is clicked only once the navigation fragment is attached.
        AppTest.waitFor { activity.supportFragmentManager.fragments.any { it is StartTripNavFragment } }
        activity.findViewById<View>(R.id.startTripActivityBtnStartTrip).performClick()
        // The start button going GONE marks the start as accepted, so the order is read only after
        // that.
        AppTest.waitFor { activity.findViewById<View>(R.id.startTripActivityBtnStartTrip).visibility == View.GONE }
        val order = Trips.order(id, token)
        assertEquals("start", order["status"].asString)
        // The actual start point differs from the application's 116.397,39.908, so the start takes
        // the located position and not the point the application gave.
        assertEquals("116.3975,39.9087", order["actualStartPoint"].asString)
    }

    @Test
    fun clocksInOnTheWay() {
        // A clock-in trip, created with type "Punch", already running.
        val id = started("Punch")
        val activity = trip(id)
        AppTest.waitFor { activity.viewModel.bindOrderTrack.value != null } // the track bound on opening
        // without background location the permission is asked for and the loading goes; the request interrupted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // With background location denied, the tap must not leave a loading dialog behind once the
        // main looper is idle.
        activity.findViewById<View>(R.id.startTripActivityLlToPunch).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is QMUILoadingViewDialog })
        // The permission callback gets empty permission and grant arrays, as Android passes when
        // the request ends without an answer, before the retry with the grant in place.
        activity.onRequestPermissionsResult(4168, arrayOf(), intArrayOf())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        activity.findViewById<View>(R.id.startTripActivityLlToPunch).performClick()
        // The second tap must record exactly one clock-in point on the order.
        AppTest.waitFor { JsonParser.parseString(AppTest.backend("GET", "/api/order/orderPunch/getPointList/$id", token = token)).asJsonObject["data"].asJsonArray.size() == 1 }
    }

    @Test
    fun navigatesASiteTripAndPlansRoutesForAClockInTrip() {
        // A site trip's nav button starts NavigationActivity directly; the captured intent is
        // checked only by class, and the activity is then built without it.
        val site = trip(started())
        site.findViewById<View>(R.id.startTripActivityBtnNav).performClick()
        AppTest.waitFor { shadowOf(site).nextStartedActivity?.also { assertEquals(NavigationActivity::class.java.name, it.component!!.className) } != null }
        Robolectric.buildActivity(NavigationActivity::class.java).setup()
        AppTest.backend("POST", "/api/order/order/cancel/${site.intent.getStringExtra("Id")}", token = token)
        val punch = trip(started("Punch"))
        punch.findViewById<View>(R.id.startTripActivityBtnNav).performClick()
        // Filled from the intent the clock-in screen started and handed to PathPlanNavActivity, so
        // the planner gets the extras the trip screen set.
        lateinit var planIntent: Intent
        AppTest.waitFor { shadowOf(punch).nextStartedActivity?.also { planIntent = it } != null }
        val plan = Robolectric.buildActivity(PathPlanNavActivity::class.java, planIntent).setup().get()
        // Taps a pick field and answers the activity that tap started with the given result code
        // and an address bean under key; the bean's name is the key itself.
        fun pick(view: Int, code: Int, key: String, lat: String, lng: String) {
            plan.findViewById<View>(view).performClick()
            shadowOf(plan).receiveResult(shadowOf(plan).nextStartedActivity, code, Intent().putExtra(key, AddressBean.SearchAddressListBean().apply { name = key; latitude = lat; longitude = lng }))
        }
        // the end first, with no start stored yet; a pick then cancelled; the start
        pick(R.id.end_tv, 1, "endData", "39.984", "116.326")
        // A second end pick is answered with RESULT_CANCELED and null data, before any start
        // exists.
        plan.findViewById<View>(R.id.end_tv).performClick()
        shadowOf(plan).receiveResult(shadowOf(plan).nextStartedActivity, Activity.RESULT_CANCELED, null)
        // In pick, result code 1 marks the end and 0 the start; once both are set the planner asks
        // for routes.
        pick(R.id.start_tv, 0, "startData", "39.908", "116.397")
        // Routes are in once the three-tab layout and the third route tab show, and for these two
        // points the first route's distance is 10.4公里.
        AppTest.waitFor { plan.findViewById<View>(R.id.layout_3tab).visibility == View.VISIBLE && plan.findViewById<View>(R.id.route_2).visibility == View.VISIBLE }
        assertEquals("10.4公里", plan.findViewById<View>(R.id.route_0).findViewById<TextView>(R.id.distance).text.toString())
    }

    @Test
    fun endsTheTripToPay() {
        val id = started()
        val activity = trip(id)
        // Ending asks for confirmation in the shared hint dialog, which confirm clicks through.
        activity.findViewById<View>(R.id.startTripActivityLlEndTrip).performClick()
        confirm(activity)
        // The pay screen opens for the ended trip, and the backend then reports the order as
        // finish.
        AppTest.waitFor { shadowOf(activity).nextStartedActivity?.also { assertEquals(TripPayActivity::class.java.name, it.component!!.className) } != null }
        assertEquals("finish", Trips.order(id, token)["status"].asString)
    }

    @Test
    fun endingATripNoLongerRunningClosesTheScreenAndCancelWorks() {
        val id = started()
        val activity = trip(id)
        // The order is cancelled while its screen is open, so the end request meets an order that
        // is no longer running.
        AppTest.backend("POST", "/api/order/order/cancel/$id", token = token)
        activity.findViewById<View>(R.id.startTripActivityLlEndTrip).performClick()
        confirm(activity)
        // Either outcome passes: the screen finishing, or MainActivity being started from it.
        AppTest.waitFor { activity.isFinishing || shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        val other = started()
        val second = trip(other)
        // A fresh running trip is cancelled from its own screen after confirmation and must end in
        // the cancel status.
        second.findViewById<View>(R.id.startTripActivityLlCancelTrip).performClick()
        confirm(second)
        AppTest.waitFor { Trips.order(other, token)["status"].asString == "cancel" }
    }

    @Test
    fun addsAnExtraCostWithAReceiptAndDeletesIt() {
        // A completed order, because here extra costs are added to a finished trip.
        val id = finished()
        val costs = Robolectric.buildActivity(CostChargesActivity::class.java, Intent().putExtra("Id", id)).setup().get()
        costs.findViewById<View>(R.id.costChargesActivityBtnAdd).performClick()
        // The add screen is built from the intent the add button started, so it gets the order id
        // that the list passed.
        val add = Robolectric.buildActivity(AddOtherPriceActivity::class.java, shadowOf(costs).nextStartedActivity).setup().get()
        // A second add screen, built from the same intent and destroyed without finish, must no
        // longer be registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(Robolectric.buildActivity(AddOtherPriceActivity::class.java, add.intent).setup().destroy().get())) // destroyed without finish
        add.findViewById<EditText>(R.id.addOtherPriceActivityEtPrice).setText("12.5")
        add.findViewById<EditText>(R.id.addOtherPriceActivityEtReason).setText("parking")
        add.findViewById<View>(R.id.choosePictureAddOtherPricePictureIv).performClick()
        // A three-byte temp file serves as the receipt, and deleteOnExit removes it when the JVM
        // ends.
        val receipt = File.createTempFile("receipt", ".jpg").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 2, 3)) }
        // Calling the picture selector's result listener directly delivers the file as an already
        // compressed image, with no picker opened.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = receipt.path; compressPath = receipt.path; isCompressed = true }))
        add.findViewById<View>(R.id.addOtherPriceActivityBtnSubmit).performClick()
        AppTest.waitFor { add.isFinishing }
        // Reads the order's first additional cost from the backend list; it is called again after
        // each change, so the data is always fresh.
        fun cost() = JsonParser.parseString(AppTest.backend("GET", "/api/order/orderAdditionalCosts/listByOrderId/$id", token = token)).asJsonObject["data"].asJsonArray[0].asJsonObject
        // The entered 12.5 comes back from the backend as 12.50.
        assertEquals("12.50", cost()["amount"].asString)
        val enclosure = cost()["enclosure"].asString
        // The uploaded receipt is stored under the enclosure path prefix, and the value is kept to
        // check that an edit leaves it alone.
        assertTrue(enclosure.startsWith("/platform_member_order_enclosure/"))
        // A new list screen, so its rows come from the backend after the add.
        Robolectric.buildActivity(CostChargesActivity::class.java, Intent().putExtra("Id", id)).setup().get().let { list ->
            val rows = list.findViewById<RecyclerView>(R.id.costChargesActivityList)
            AppTest.waitFor { rows.adapter!!.itemCount == 1 }
            // An exact 1080 by 3000 measure and layout bind the rows, so
            // findViewHolderForAdapterPosition returns a holder.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 3000)
            // a row that showed a cost without receipts, reused for this one, shows the receipt strip again
            val adapter = rows.adapter as com.android.groupsharetrip.ui.adapter.CostChargesRecycleViewAdapter
            val holder = rows.findViewHolderForAdapterPosition(0)!!
            adapter.list.add(com.android.groupsharetrip.bean.CostChargesBean().apply { amount = "1" }) // no receipt
            // The holder is bound first to the added row, which has amount 1 and no receipt, and
            // then back to the saved cost at position 0, which has one.
            adapter.onBindViewHolder(holder, 1)
            adapter.onBindViewHolder(holder, 0)
            assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.costChargesRecycleViewAdapterLlIv).visibility)
            // The extra row is dropped again, so later lookups see only the saved cost.
            adapter.list.removeAt(1)
            // a tap on the row edits it: the receipt stays, the amount changes
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.costChargesRecycleViewAdapterLl).performClick()
            // The edit screen comes from the intent that the row tap started on the list screen.
            val edit = Robolectric.buildActivity(AddOtherPriceActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
            edit.findViewById<EditText>(R.id.addOtherPriceActivityEtPrice).setText("15")
            edit.findViewById<View>(R.id.addOtherPriceActivityBtnSubmit).performClick()
            AppTest.waitFor { edit.isFinishing }
            // Only the amount changes: 15 comes back as 15.00, and the enclosure equals the one
            // read before the edit.
            assertEquals("15.00" to enclosure, cost()["amount"].asString to cost()["enclosure"].asString)
            // The delete icon also goes through the hint dialog, and afterwards the list holds no
            // rows.
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.costChargesRecycleViewAdapterIvDel).performClick()
            confirm(list)
            AppTest.waitFor { rows.adapter!!.itemCount == 0 }
        }
    }

    @Test
    fun paysAndWaitsForTheSettlementApproval() {
        val id = finished()
        // The fare as the backend has it, before any extra cost.
        val fare = Trips.order(id, token)["amount"].asString
        // An extra cost of 10 with an empty enclosure string, added through the backend and not
        // through the add screen.
        AppTest.backend("POST", "/api/order/orderAdditionalCosts/modify", """{"orderId":"$id","amount":"10","reason":"toll","enclosure":""}""", token)
        val pay = Robolectric.buildActivity(TripPayActivity::class.java, Intent().putExtra("Id", id)).setup().get()
        // The deductible text filling in marks the pay screen's data as loaded.
        AppTest.waitFor { pay.findViewById<TextView>(R.id.tripPayActivityTvCanDeductingAmount).text.isNotEmpty() }
        assertEquals("10.00元", pay.findViewById<TextView>(R.id.tripPayActivityTvCostCharges).text.toString())
        // the formula's total and the total to pay are the order's amount: the fare and the extra costs
        val total = CalculateUtil.priceToString2(CalculateUtil.add(fare, "10"))
        assertTrue(pay.findViewById<TextView>(R.id.tripPayActivityTvOrderCalculate).text.endsWith("+10.00(额外费用)=$total(元)"))
        assertEquals("${total}元", pay.findViewById<TextView>(R.id.tripPayActivityTvOrderAmount).text.toString())
        // Tapping the deducting row opens DeductingAmountDialog.
        pay.findViewById<View>(R.id.tripPayActivityRlDeductingAmount).performClick()
        AppTest.waitFor { pay.supportFragmentManager.fragments.any { it is DeductingAmountDialog } }
        // Confirming payment shows a TipsDialog and leaves the order waiting for settlement
        // approval.
        pay.findViewById<View>(R.id.tripPayActivityBtnConfirm).performClick()
        AppTest.waitFor { pay.supportFragmentManager.fragments.any { it is TipsDialog } }
        assertEquals("settlement_be_approved", Trips.order(id, token)["status"].asString)
    }

    @Test
    fun payingWithTheDayQuotaUsedUpAsksFirst() {
        val first = finished()
        // An extra cost of 250 on the first finished order.
        AppTest.backend("POST", "/api/order/orderAdditionalCosts/modify", """{"orderId":"$first","amount":"250","reason":"toll"}""", token)
        // more than the day's quota of 200: the quota is what is deducted
        val partly = Robolectric.buildActivity(TripPayActivity::class.java, Intent().putExtra("Id", first)).setup().get()
        AppTest.waitFor { partly.findViewById<TextView>(R.id.tripPayActivityTvCanDeductingAmount).text.isNotEmpty() }
        assertEquals("-200.00元", partly.findViewById<TextView>(R.id.tripPayActivityTvDeductingAmount).text.toString())
        // The first order is settled and then approved with the second account's token, so its
        // deduction counts against the day's quota.
        AppTest.backend("POST", "/api/order/order/settlement/$first", token = token)
        AppTest.backend("PUT", "/api/order/order/beforePay/$first?isConsent=true&reason=ok", token = AppTest.signIn("13900000003").access_token)
        // Signs the default member in again after the approval made with the other account.
        AppTest.signIn()
        val id = finished()
        val pay = Robolectric.buildActivity(TripPayActivity::class.java, Intent().putExtra("Id", id)).setup().get()
        AppTest.waitFor { pay.findViewById<TextView>(R.id.tripPayActivityTvCanDeductingAmount).text.isNotEmpty() }
        // The first order used up the day's quota, so nothing is left to deduct on this one.
        assertEquals("0.00元", pay.findViewById<TextView>(R.id.tripPayActivityTvCanDeductingAmount).text.toString())
        pay.findViewById<View>(R.id.tripPayActivityBtnConfirm).performClick()
        // With nothing deductible, the confirm tap first opens TripDeductingAmountDialog; the wait
        // lasts until its view exists, so its button can be found.
        AppTest.waitFor { pay.supportFragmentManager.fragments.any { it is TripDeductingAmountDialog && it.view != null } }
        // Its button goes on with the payment, and the order then reaches settlement_be_approved.
        pay.supportFragmentManager.fragments.first { it is TripDeductingAmountDialog }.requireView().findViewById<View>(R.id.tripDeductingAmountDialogBtn).performClick()
        AppTest.waitFor { Trips.order(id, token)["status"].asString == "settlement_be_approved" }
    }
}
