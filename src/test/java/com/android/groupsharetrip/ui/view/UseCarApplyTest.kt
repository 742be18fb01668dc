/*
 * Drives the home screen's use-car application end to end under Robolectric: the apply button, the
 * way dialog, the panel fragment with its companies, cars, reasons, end time and partners, and
 * then submitting. The top-level helpers stand in for user gestures: finding a dialog once it has
 * been shown, clicking a list row, and turning picker wheels. The private helpers build state in
 * the order the UI requires: apply, then ready (company, then car, then reason), then endTime,
 * then submit. Every test starts from start(). Each test then checks panel views, toasts, the
 * activity started next, or orders read back through AppTest.backend with the signed-in token.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.WheelView
import com.android.groupsharetrip.widget.dialog.BillRuleDialog
import com.android.groupsharetrip.widget.dialog.BillRuleDialogB
import com.android.groupsharetrip.widget.dialog.ChooseClockInWayDialog
import com.android.groupsharetrip.widget.dialog.ChooseCompanyDialog
import com.android.groupsharetrip.widget.dialog.ChooseDataAndTimeDialog
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Finds the last shown dialog of a kind among a fragment's children. */
inline fun <reified T : Fragment> Fragment.dialog(): T {
    // Idling first lets pending fragment transactions commit, so a dialog just shown is in the
    // list. last() picks the newest when one kind was opened twice, as the end-time dialog is in
    // timesAreChosenAndTheDialogOpensOnThem, and it throws when there is none.
    shadowOf(Looper.getMainLooper()).idle()
    return childFragmentManager.fragments.filterIsInstance<T>().last()
}

/** Binds row [position] of a list as its adapter does and clicks the view [id] in it (0: the row). */
fun RecyclerView.clickRow(position: Int, id: Int) {
    // The holder is created and bound outside layout, so the row needn't be laid out or on screen.
    // The click then reaches whatever listeners the adapter set while binding, and getItemViewType
    // makes it the right kind of holder for that row.
    val holder = adapter!!.createViewHolder(this, adapter!!.getItemViewType(position))
    adapter!!.bindViewHolder(holder, position)
    (if (id == 0) holder.itemView else holder.itemView.findViewById<View>(id)).performClick()
}

/** Turns each of a picker's wheels to [indexes] as a user's swipe ends (the wheel reports where it stopped). */
fun View.turnWheels(vararg indexes: Int) {
    val wheels = ArrayList<WheelView>()
    // Collects wheels depth-first in view-tree order, so indexes[0] goes to the first wheel in the
    // layout.
    fun walk(v: View) { if (v is WheelView) wheels.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
    walk(this)
    // A missing or negative index leaves that wheel where it is, but computeScroll still runs on
    // every wheel so it reports its position. turnWheels() with no indexes therefore just confirms
    // the current values.
    wheels.forEachIndexed { i, w -> if (i < indexes.size && indexes[i] >= 0) w.setCurrent(indexes[i]); w.computeScroll() }
}

@RunWith(RobolectricTestRunner::class)
class UseCarApplyTest {
    /**
     * The signed-in user's access token, passed to AppTest.backend so order queries see this
     * user's orders.
     */
    private lateinit var token: String
    /**
     * The home fragment of the MainActivity built in start(); view() and panel() both look up from
     * it.
     */
    private lateinit var home: HomeFragment

    @Before
    fun start() {
        AppTest.start()
        // Sign-in follows AppTest.start() and comes before the activity is built.
        token = AppTest.signIn().access_token
        // Stored before MainActivity is set up, so any read of this key during setup sees "false".
        SPHelper.put("userCheckInvalid", "false")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        home = Robolectric.buildActivity(MainActivity::class.java).setup().get().supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        AppTest.waitFor { SPHelper.getString("localAddress").isNotEmpty() } // the first fix (LocationUtil's own copy outlives a test)
    }

    private fun <T : View> view(id: Int): T = home.requireView().findViewById(id)
    /**
     * Looks only inside the panel fragment's view.
     */
    private fun <T : View> panelView(id: Int): T = panel().requireView().findViewById(id)
    /**
     * Throws NoSuchElementException until the panel fragment is added, so it is used only after
     * apply().
     */
    private fun panel() = home.childFragmentManager.fragments.first { it is UseCarApplyFragment } as UseCarApplyFragment

    /** The apply button past the first-time hint, and the way dialog: 1 by fixed addresses (the end picked), 2 by clocking in; the panel. */
    private fun apply(way: Int) {
        view<View>(R.id.homeFragmentBtnApplyUseCar).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the first time, a hint shows first; closing it goes on
        // Only a hint that is still added is closed. On calls where no hint shows, the null-safe
        // chain does nothing.
        home.childFragmentManager.fragments.filterIsInstance<TextHintDialog>().firstOrNull { it.isAdded }?.requireView()?.findViewById<View>(R.id.textHintDialogTvCancel)?.performClick()
        // dialog() idles the looper first, so the way dialog opened by the click is already
        // committed here.
        val dialog = home.dialog<ChooseClockInWayDialog>().requireView()
        // A way of 1 picks fixed addresses; any other value picks clocking in.
        dialog.findViewById<View>(if (way == 1) R.id.chooseClockInWayDialogLlStartingPointMode else R.id.chooseClockInWayDialogLlWayToPunch).performClick()
        dialog.findViewById<View>(R.id.chooseClockInWayDialogTvSure).performClick()
        if (way == 1) {
            view<View>(R.id.homeFragmentLlEndAddress).performClick()
            // Robolectric doesn't launch started activities, so the address picker is built from
            // the intent the home fragment started.
            val select = Robolectric.buildActivity(SelectAddressActivity::class.java, shadowOf(home.requireActivity()).nextStartedActivity).setup().get()
            // The search text is set directly and the result list is then polled until it fills.
            select.findViewById<TextView>(R.id.selectAddressActivityEtSearchAddress).text = "中关村"
            val found = select.findViewById<RecyclerView>(R.id.selectAddressActivityList)
            AppTest.waitFor { (found.adapter?.itemCount ?: 0) > 0 }
            // Clicking the first result picks it as the end;
            // fixedAddressesOpenThePanelOnceTheEndIsPicked checks the label that results.
            found.clickRow(0, 0)
        }
        // Both ways finish only once the panel container on the home screen is visible.
        AppTest.waitFor { view<View>(R.id.homeFragmentUseCarApply).visibility == View.VISIBLE }
    }

    /** The panel in clock-in mode with company [index] chosen in its dialog, its car picked and (with [reason]) its first reason. */
    private fun ready(index: Int, reason: Boolean = true, way: Int = 2) {
        apply(way)
        // The company is chosen first, and only then does the wait for the car list's rows begin.
        company(index)
        val cars = panelView<RecyclerView>(R.id.useCarApplyFragmentListCar)
        AppTest.waitFor { (cars.adapter?.itemCount ?: 0) > 0 }
        // The click goes to the row's add-car view rather than the row itself.
        cars.clickRow(0, R.id.chooseCarRecycleViewAdapterLlNpAddCar)
        // The billing-rule row showing marks the car as taken, and billingRulesOpenTheirDialogs
        // clicks it.
        AppTest.waitFor { panelView<View>(R.id.useCarApplyFragmentLlOk).visibility == View.VISIBLE }
        // Skipping the reason lets anIncompleteApplicationShowsItsMessage reach the missing-reason
        // toast.
        if (reason) panelView<RecyclerView>(R.id.useCarApplyFragmentListTransportReason).clickRow(0, R.id.transportReasonsRecycleViewAdapterLl)
    }

    private fun company(index: Int) {
        panelView<View>(R.id.useCarApplyFragmentRlChooseCompany).performClick()
        val dialog = panel().dialog<ChooseCompanyDialog>().requireView()
        // The company dialog has a single wheel, so index is that wheel's position.
        dialog.turnWheels(index)
        dialog.findViewById<View>(R.id.chooseCompanyDialogTvSure).performClick()
    }

    private fun endTime(year: Int) {
        panelView<View>(R.id.useCarApplyFragmentFlEndTime).performClick()
        val dialog = panel().dialog<ChooseDataAndTimeDialog>().requireView()
        // The year wheel takes year - 1900, and the other wheels are set to 0, 0, 9 and 30. For
        // 2030 this gives 130, which timesAreChosenAndTheDialogOpensOnThem sees shown as 2030,
        // January 1, 09:30.
        dialog.turnWheels(year - 1900, 0, 0, 9, 30)
        dialog.findViewById<View>(R.id.chooseDataAndTimeDialogTvSure).performClick()
    }

    private fun submit(): String {
        panelView<View>(R.id.useCarApplyFragmentBtnStartTrip).performClick()
        // The poll uses peek, so the queued intent stays in place until the next line.
        AppTest.waitFor { shadowOf(home.requireActivity()).peekNextStartedActivity() != null }
        // nextStartedActivity removes that intent from the queue, so a later submit() waits for a
        // new one. component!! throws if the intent is implicit.
        return shadowOf(home.requireActivity()).nextStartedActivity.component!!.className
    }

    @Test
    fun clockInModeOpensThePanelWithReasonsAndCompanies() {
        apply(2)
        // The start point saved by the apply flow, read back as the same bean type it was saved
        // as.
        val start = com.google.gson.Gson().fromJson(SPHelper.getString("path_plan_start"), com.android.groupsharetrip.bean.AddressBean.SearchAddressListBean::class.java)
        assertEquals("39.9087,116.3975", "${start.latitude},${start.longitude}")
        // Five reasons listed.
        assertEquals(5, panelView<RecyclerView>(R.id.useCarApplyFragmentListTransportReason).adapter!!.itemCount)
        assertEquals(View.VISIBLE, panelView<View>(R.id.useCarApplyFragmentLlChooseCompany).visibility)
        // The round-trip choice is hidden in clock-in mode;
        // fixedAddressesOpenThePanelOnceTheEndIsPicked sees it shown in fixed-address mode.
        assertEquals(View.GONE, panelView<View>(R.id.useCarApplyFragmentFlChooseBackAndForth).visibility)
    }

    @Test
    fun fixedAddressesOpenThePanelOnceTheEndIsPicked() {
        apply(1)
        assertEquals("中关村广场", view<TextView>(R.id.homeFragmentTvEndAddress).text.toString())
        assertEquals(View.VISIBLE, panelView<View>(R.id.useCarApplyFragmentFlChooseBackAndForth).visibility)
    }

    @Test
    fun aCompanyAndItsCarAreChosen() {
        ready(0)
        assertEquals("示例科技有限公司", panelView<TextView>(R.id.useCarApplyFragmentTvCompanyName).text.toString())
        assertTrue(panelView<View>(R.id.useCarApplyFragmentBtnStartTrip).isEnabled)
        assertEquals(View.VISIBLE, panelView<View>(R.id.useCarApplyFragmentLlChooseDate).visibility)
        panelView<View>(R.id.useCarApplyFragmentLlOtherCar).performClick() // the other cars' tab shows their plates too
        val others = panelView<RecyclerView>(R.id.useCarApplyFragmentListOtherCar)
        // Waits for laid-out rows. isShown needs the plate view and all its ancestors to be
        // visible.
        AppTest.waitFor { others.childCount > 0 }
        assertTrue(others.getChildAt(0).findViewById<View>(R.id.chooseCarRecycleViewAdapterTvCarNumber).isShown)
    }

    @Test
    fun billingRulesOpenTheirDialogs() {
        ready(0)
        panelView<View>(R.id.useCarApplyFragmentLlOk).performClick()
        // Company 0's rule opens BillRuleDialogB, while company 1's opens BillRuleDialog with a
        // different field.
        assertEquals("30（元/小时）", panel().dialog<BillRuleDialogB>().requireView().findViewById<TextView>(R.id.billRuleDialogBTvA).text.toString())
        // The panel is closed first because ready() calls apply() again, which clicks the apply
        // button.
        panelView<View>(R.id.useCarApplyFragmentRlClose).performClick()
        ready(1)
        panelView<View>(R.id.useCarApplyFragmentLlOk).performClick()
        assertEquals("0.80", panel().dialog<BillRuleDialog>().requireView().findViewById<TextView>(R.id.billRuleDialogTvA).text.toString())
    }

    @Test
    fun timesAreChosenAndTheDialogOpensOnThem() {
        ready(0)
        endTime(2030)
        assertEquals("2030年01月01日09时30分", panelView<TextView>(R.id.useCarApplyFragmentTvEndTime).text.toString())
        panelView<View>(R.id.useCarApplyFragmentFlEndTime).performClick()
        val dialog = panel().dialog<ChooseDataAndTimeDialog>().requireView()
        // The dialog reopens on the time already chosen, so confirming it unchanged must keep the
        // same text.
        dialog.turnWheels()
        dialog.findViewById<View>(R.id.chooseDataAndTimeDialogTvSure).performClick()
        assertEquals("2030年01月01日09时30分", panelView<TextView>(R.id.useCarApplyFragmentTvEndTime).text.toString())
    }

    @Test
    fun anApplicationInOwnCarWaitsForApproval() {
        ready(0)
        // A far-future end date passes the date check; anIncompleteApplicationShowsItsMessage uses
        // a past year to fail it.
        endTime(2099)
        assertEquals(WaitAuditActivity::class.java.name, submit())
        assertTrue(AppTest.backend("GET", "/api/order/order/page?current=1&size=10", token = token).contains("\"auditStatus\":\"to_audit\""))
        // After submitting, the apply button is back on the home screen.
        assertEquals(View.VISIBLE, view<View>(R.id.homeFragmentBtnApplyUseCar).visibility)
    }

    @Test
    fun anElectricBikeTripUploadsItsPhotoAndStarts() {
        ready(0)
        // Kept so the wait after switching to the electric bike can tell when the rule name
        // changes.
        val rule = panelView<TextView>(R.id.useCarApplyFragmentTvRuleName).text.toString()
        panelView<View>(R.id.rb_electrocar).performClick()
        AppTest.waitFor { panelView<TextView>(R.id.useCarApplyFragmentTvRuleName).text.toString() != rule } // the bike's rule
        panelView<View>(R.id.useCarApplyFragmentLlUploadElectrocarPhoto).performClick()
        // Consumes the picker's intent, so submit() later waits for the trip's own activity.
        assertEquals(PictureSelectorActivity::class.java.name, shadowOf(home.requireActivity()).nextStartedActivity.component!!.className)
        val photo = File.createTempFile("bike", ".jpg").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 2, 3)) }
        // Calls the picker library's static result listener directly, as if a photo had been
        // chosen, pointing at the small temporary file.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = photo.path; realPath = photo.path }))
        assertEquals(StartTripActivity::class.java.name, submit())
        // The order now carries the upload kind, so the photo went with the application.
        assertTrue(AppTest.backend("GET", "/api/order/order/page?current=1&size=10", token = token).contains("electrocar_photo"))
    }

    @Test
    fun aBikeTripShowsTheRuleOfTheCompanyChosen() {
        ready(0)
        fun rule() = panelView<TextView>(R.id.useCarApplyFragmentTvRuleName).text.toString()
        val car = rule()
        panelView<View>(R.id.rb_electrocar).performClick()
        AppTest.waitFor { rule() != car }
        val bike = rule()
        // Switching company while in bike mode must change the rule name again.
        company(1)
        AppTest.waitFor { rule() != bike }
    }

    @Test
    fun aPartnerIsAddedAndPickedForTheApplication() {
        ready(0)
        panelView<View>(R.id.useCarApplyFragmentLlUnChooseTravelPartner).performClick()
        panelView<View>(R.id.useCarApplyFragmentTvAddTravelPartner).performClick()
        val request = shadowOf(home.requireActivity()).nextStartedActivityForResult.intent
        val partners = Robolectric.buildActivity(PartnerListActivity::class.java, request).setup()
        partners.get().findViewById<View>(R.id.rightFl).performClick()
        // rightFl opened the add-partner screen, which is built from that intent.
        val add = Robolectric.buildActivity(AddPartnerActivity::class.java, shadowOf(partners.get()).nextStartedActivity).setup().get()
        add.findViewById<TextView>(R.id.addPartnerActivityPhoneNum).text = "13900000003"
        add.findViewById<View>(R.id.addPartnerActivityConfirm).performClick()
        // Confirming finishes the add screen once the save is done.
        AppTest.waitFor { add.isFinishing }
        // A second partner is saved straight through the backend with the user's token.
        AppTest.backend("POST", "/api/platform/partner/save?enterpriseId=1&username=13900000002", token = token)
        // Pause and resume make the list load again, now with both partners.
        partners.pause().resume()
        val rows = partners.get().findViewById<RecyclerView>(R.id.partnerListActivityRecyclerView)
        AppTest.waitFor { rows.adapter?.itemCount == 2 }
        // a list one row high, scrolled to the second partner: that one is checked
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1)
        // Scrolling by one row height in a one-row-high list leaves child 0 bound to the second
        // partner, so that partner's box is the one checked.
        rows.scrollBy(0, rows.getChildAt(0).height)
        rows.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).isChecked = true
        partners.get().findViewById<View>(R.id.partnerListActivityBtn).performClick()
        // The result carries only the checked partner.
        assertEquals("13900000002", (shadowOf(partners.get()).resultIntent.getSerializableExtra("PARTNER_LIST") as List<*>).map { (it as com.android.groupsharetrip.bean.PartnerBean).username }.single())
        // Delivers the result to the home activity under the original request, as returning from
        // the partner list would.
        shadowOf(home.requireActivity()).receiveResult(request, Activity.RESULT_OK, shadowOf(partners.get()).resultIntent)
        // The partner row in the panel holds two children after the result.
        assertEquals(2, panelView<ViewGroup>(R.id.useCarApplyFragmentLlTravelPartner).childCount)
    }

    @Test
    fun closingThePanelBringsBackTheApplyButton() {
        apply(2)
        AppTest.waitFor { view<View>(R.id.homeFragmentUseCarApply).visibility == View.VISIBLE }
        // Closing hides the panel container and brings the apply button back.
        panelView<View>(R.id.useCarApplyFragmentRlClose).performClick()
        assertEquals(View.GONE, view<View>(R.id.homeFragmentUseCarApply).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.homeFragmentBtnApplyUseCar).visibility)
    }

    // The rules and error paths the jobs rest on.

    @Test
    fun closingAFixedAddressPanelGoesBackToPickingTheEnd() {
        apply(1)
        // In fixed-address mode, closing goes back to the address search and resets the end label
        // to its prompt.
        panelView<View>(R.id.useCarApplyFragmentRlClose).performClick()
        assertEquals(View.VISIBLE, view<View>(R.id.homeFragmentFlSearchAddress).visibility)
        assertEquals(home.getString(R.string.where_are_you_going), view<TextView>(R.id.homeFragmentTvEndAddress).text.toString())
    }

    @Test
    fun aCompanyWithoutSignedContractOpensContracts() {
        ready(1)
        // Company 1 is sent to contracts instead of starting or waiting.
        assertEquals(MyContractActivity::class.java.name, submit())
    }

    @Test
    fun aFixedAddressApplicationSendsBothEndsAndTheRoundTrip() {
        ready(0, way = 1)
        // Chooses the round trip before the end time.
        panelView<View>(R.id.useCarApplyFragmentLlUnChooseBackAndForth).performClick()
        endTime(2099)
        assertEquals(WaitAuditActivity::class.java.name, submit())
        val order = AppTest.backend("GET", "/api/order/order/page?current=1&size=10", token = token)
        // The order body is the failure message, and it must hold the site type, the end's name
        // and the round-trip flag.
        assertTrue(order, order.contains("\"type\":\"site\"") && order.contains("中关村广场") && order.contains("\"roundTripFlag\":\"true\""))
    }

    @Test
    fun anIncompleteApplicationShowsItsMessage() {
        ready(0)
        panelView<View>(R.id.useCarApplyFragmentBtnStartTrip).performClick()
        // With a reason but no end date, the end-date prompt shows.
        assertEquals(home.getString(R.string.please_choose_end_date), ShadowToast.getTextOfLatestToast())
        endTime(2020)
        panelView<View>(R.id.useCarApplyFragmentBtnStartTrip).performClick()
        // A past year gives the date-error toast.
        assertEquals(home.getString(R.string.choose_end_date_error), ShadowToast.getTextOfLatestToast())
        panelView<View>(R.id.useCarApplyFragmentRlClose).performClick()
        ready(1, reason = false)
        panelView<View>(R.id.useCarApplyFragmentBtnStartTrip).performClick()
        // This toast appears whether or not the 2020 end time survived closing the panel, so a
        // missing reason is reported ahead of any end-date problem.
        assertEquals(home.getString(R.string.please_choose_reasons), ShadowToast.getTextOfLatestToast())
    }
}
