/*
 * Trips creates, approves and reads orders through AppTest.backend, with query strings shaped like
 * the app's application request. It also drives the Trips tab of MainActivity and the pages of
 * CarRentalOrderActivity. Trips.list is the shared wait point: it moves a ViewPager2 to a page and
 * finds the resumed TripChildFragment whose type argument matches that page. It waits for the
 * wanted row count with loading finished, then lays out the list so its row views exist.
 * TripListTest uses these helpers to check paging, cancelling and starting a trip from a row, and
 * the car rental order pages.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.LocationUtil
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Orders made through the backend stand-in as the app's application screen makes them, and the Trips tab's lists. */
object Trips {
    /** A car-use application (query as UseCarApplyViewModel sends it); the new order's id. */
    fun apply(token: String, car: String? = null, type: String = "site", company: String = "1"): String {
        // No car id means an electric-car trip with a fixed photo path; a car id switches to an
        // automobile trip for that car.
        val mode = if (car == null) "tripMode=electrocar&electrocarPhoto=/electrocar_photo/e.jpg" else "tripMode=automobile&carId=$car"
        // Only a site trip gets an end; any other type, such as Punch, is sent with its start
        // alone.
        val ends = "startName=%E5%A4%A9%E5%AE%89%E9%97%A8&startPoint=116.397,39.908" +
            if (type == "site") "&endName=%E4%B8%AD%E5%85%B3%E6%9D%91&endPoint=116.326,39.984" else ""
        val answer = AppTest.backend("POST", "/api/order/order/cerate?enterpriseId=$company&travelReason=visit&roundTripFlag=false&hasPartner=false&type=$type&$mode&$ends", token = token)
        // The new order's id is the data field of the JSON answer, read as a string.
        return JsonParser.parseString(answer).asJsonObject["data"].asString
    }

    /**
     * Audits the order as approved with a token from signing in the second account.
     */
    fun approve(id: String) = AppTest.backend("PUT", "/api/order/order/audit/$id?isConsent=true&reason=ok", token = AppTest.signIn("13900000003").access_token)

    /**
     * Returns the order's data object, so callers can read fields such as status and amount.
     */
    fun order(id: String, token: String) = JsonParser.parseString(AppTest.backend("GET", "/api/order/order/$id", token = token)).asJsonObject["data"].asJsonObject

    /** The list of a pager's page (a TripChildFragment's RecyclerView), once it shows [rows] rows. */
    fun list(activity: FragmentActivity, pager: ViewPager2, page: Int, rows: Int): RecyclerView {
        if (pager.currentItem != page) pager.currentItem = page
        var list: RecyclerView? = null
        AppTest.waitFor {
            // Top-level fragments and their child fragments are both searched, so a page is found
            // whether the activity hosts it directly or another fragment does.
            val fragment = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .firstOrNull { it is TripChildFragment && it.isResumed && it.arguments?.getInt("type") == pageType(activity, page) }
            list = fragment?.view?.findViewById(R.id.tripChildFragmentList)
            // The wait ends only when the row count matches and the page's load view has left
            // LOADING, so a count of 0 means an emptied list and not one still loading.
            list?.adapter?.itemCount == rows && fragment!!.requireView().findViewById<LoadTipsView>(R.id.tripChildFragmentLoad).state != State.LOADING
        }
        // An exact 1080 by 5000 measure and layout bind the rows, so
        // findViewHolderForAdapterPosition finds the ones tests tap.
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list!!.layout(0, 0, 1080, 5000)
        return list!!
    }

    /**
     * Car rental pages map through a fixed table, so page 2 gives type 2 and page 1 gives 8; Trips
     * tab pages map to page plus one, so page 2 gives type 3.
     */
    private fun pageType(activity: FragmentActivity, page: Int) = if (activity is CarRentalOrderActivity) listOf(1, 8, 2, 3, 4, 5, 6, 7)[page] else page + 1

    /**
     * Relies on the row at position already being bound, which the layout step in list provides.
     */
    fun row(list: RecyclerView, position: Int, id: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    /** Confirms the shared hint dialog that a row's button opened. */
    fun confirm(activity: FragmentActivity) {
        // Waits until the dialog's view exists before looking up its confirm button.
        AppTest.waitFor { activity.supportFragmentManager.fragments.any { it is TextHintDialog && it.view != null } }
        (activity.supportFragmentManager.fragments.first { it is TextHintDialog } as TextHintDialog).requireView()
            .findViewById<View>(R.id.textHintDialogTvSure).performClick()
    }

    /** The Main screen of a signed-in member, on its Trips tab (if [located], once the home map has the member's location). */
    fun tripsTab(located: Boolean = false): Pair<MainActivity, ViewPager2> {
        SPHelper.put("userCheckInvalid", "false")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // When located is true, the tab opens only after LocationUtil reports a latitude.
        if (located) AppTest.waitFor { LocationUtil.getLocation().latitude.isNotEmpty() }
        main.findViewById<View>(R.id.mainActivityRlTrip).performClick()
        var pager: ViewPager2? = null
        // The pager is looked up on each poll because the Trips tab's views appear only after the
        // tap is handled.
        AppTest.waitFor { pager = main.findViewById(R.id.tripFragmentViewPage); pager != null }
        return main to pager!!
    }
}

@RunWith(RobolectricTestRunner::class)
class TripListTest {
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        token = AppTest.signIn().access_token
    }

    @Test
    fun listsByStatusRefreshAndLoadMore() {
        // The first page shows 10 rows at first and 12 after loading more, one more than the
        // eleven made here, since the account already has the settled trip that page 5 lists.
        repeat(11) { Trips.apply(token) }
        val (main, pager) = Trips.tripsTab()
        val all = Trips.list(main, pager, 0, 10)
        // The list's parent is a SmartRefreshLayout, whose autoLoadMore asks for the next page.
        all.parent.let { it as com.scwang.smart.refresh.layout.SmartRefreshLayout }.autoLoadMore()
        Trips.list(main, pager, 0, 12)
        Trips.list(main, pager, 1, 0).also {
            // Page 1 shows no rows, and its load view, two parents up from the list, is in the
            // EMPTY state.
            assertEquals(State.EMPTY, (it.parent.parent as View).findViewById<LoadTipsView>(R.id.tripChildFragmentLoad).state)
        }
        val settled = Trips.list(main, pager, 5, 1)
        assertEquals("天安门", (Trips.row(settled, 0, R.id.tripListRecycleViewAdapterTvStartAddress) as TextView).text.toString())
    }

    @Test
    fun cancelFromListRefreshesIt() {
        val id = Trips.apply(token)
        val (main, pager) = Trips.tripsTab()
        // Page 2 lists trips waiting to start, with this new order as its only row.
        val toStart = Trips.list(main, pager, 2, 1)
        Trips.row(toStart, 0, R.id.tripListRecycleViewAdapterBtnCancel).performClick()
        Trips.confirm(main)
        // After the cancel, page 2 refreshes to no rows.
        Trips.list(main, pager, 2, 0)
        assertEquals("cancel", Trips.order(id, token)["status"].asString)
    }

    @Test
    fun aTabShownAgainAfterAFarOneListsItsTrips() {
        Trips.apply(token)
        val (main, pager) = Trips.tripsTab()
        // Moving from page 2 to the far page 6 and back must still find page 2 with its one trip.
        Trips.list(main, pager, 2, 1)
        Trips.list(main, pager, 6, 0)
        Trips.list(main, pager, 2, 1)
    }

    @Test
    fun startFromListOpensTheRunningTrip() {
        val id = Trips.apply(token)
        // The stored flags and location grants are set before MainActivity is built, and the tab
        // opens only after a location is known.
        SPHelper.put("firstStartTrip", true)
        SPHelper.put("firstTripPermissionSetting", true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val (main, pager) = Trips.tripsTab(located = true)
        val toStart = Trips.list(main, pager, 2, 1)
        Trips.row(toStart, 0, R.id.tripListRecycleViewAdapterBtnStart).performClick()
        Trips.confirm(main)
        // The started screen must be StartTripActivity, carrying this order's id.
        AppTest.waitFor { shadowOf(main).nextStartedActivity?.also { assertEquals(StartTripActivity::class.java.name, it.component!!.className); assertEquals(id, it.getStringExtra("Id")) } != null }
        assertEquals("start", Trips.order(id, token)["status"].asString)
    }

    @Test
    fun carRentalOrdersListOthersTripsInMyCar() {
        // A second account applies with car 3001, and the default member is then signed in again
        // to view the car rental orders.
        val other = AppTest.signIn("13900000003").access_token
        Trips.apply(other, car = "3001")
        AppTest.signIn()
        val activity = Robolectric.buildActivity(CarRentalOrderActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.carRentalOrderActivityViewPage)
        // Eight pages, matching the eight entries of the type table in pageType.
        assertEquals(8, pager.adapter!!.itemCount)
        // Page 2 maps to type 2 there and shows the other account's trip.
        val waiting = Trips.list(activity, pager, 2, 1)
        assertEquals("天安门", (Trips.row(waiting, 0, R.id.tripListRecycleViewAdapterTvStartAddress) as TextView).text.toString())
        // Page 0, which maps to type 1, also lists that trip.
        Trips.list(activity, pager, 0, 1)
    }
}
