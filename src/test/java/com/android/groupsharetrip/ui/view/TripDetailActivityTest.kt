/*
 * Checks the trip detail screen reached from a row of the Trips tab, and the route replay screen,
 * under Robolectric. Orders are either already on the default member's account or applied for
 * through Trips. Route screens are built directly with an order id in the "Id" extra. Map content
 * is checked by reading the Baidu map's overlay list through reflection, so the tests can count
 * the markers and lines the screen added.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.widget.LoadTipsView
import com.android.groupsharetrip.widget.State
import com.android.groupsharetrip.widget.dialog.TripBillRuleDialogA
import com.android.groupsharetrip.widget.dialog.TripBillRuleDialogC
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.map.TextureMapView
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

@RunWith(RobolectricTestRunner::class)
class TripDetailActivityTest {
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        token = AppTest.signIn().access_token
    }

    /** The detail screen opened by a tap on the first row of the Trips tab's page. */
    private fun detailFromList(page: Int): TripDetailActivity {
        // The page's first row is tapped only after Trips.list has laid out the page with exactly
        // one row.
        val (main, pager) = Trips.tripsTab()
        Trips.list(main, pager, page, 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail screen is built from the intent that the tap started, so it gets the extras
        // the list row set.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TripDetailActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(TripDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun settledTripShowsPriceHistoryRuleAndLinks() {
        // Page 5 holds the account's settled trip, which is order 1001, as the route link shows.
        val detail = detailFromList(5)
        val history = detail.findViewById<RecyclerView>(R.id.tripDetailActivityListAuditRecord)
        // pay status, the settlement's step, "paid, waiting", the pass line, the application's step, "submitted"
        AppTest.waitFor { history.adapter!!.itemCount == 6 }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tripDetailActivityLlPrice).visibility)
        // The amount line and the price line differ by 10.00.
        assertEquals("42.49元", detail.findViewById<TextView>(R.id.tripDetailActivityTvTripAmount).text.toString())
        assertEquals("32.49元", detail.findViewById<TextView>(R.id.tripDetailActivityTvTripPrice).text.toString())
        detail.findViewById<View>(R.id.tripDetailActivityRlTripAmount).performClick()
        // For this settled trip the amount row opens rule dialog C.
        AppTest.waitFor { detail.supportFragmentManager.fragments.any { it is TripBillRuleDialogC } }
        detail.findViewById<View>(R.id.tripDetailActivityRlCostCharges).performClick()
        // The cost row and the route row each start a screen, and the route screen gets order id
        // 1001 in the "Id" extra.
        assertEquals(CostChargesActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        detail.findViewById<View>(R.id.tripDetailActivityRlLookRoute).performClick()
        shadowOf(detail).nextStartedActivity.let {
            assertEquals(RouteActivity::class.java.name, it.component!!.className)
            assertEquals("1001", it.getStringExtra("Id"))
        }
    }

    @Test
    fun tripToStartHidesPriceAndRouteAndPicksRuleA() {
        // A newly applied trip that is waiting to start, listed on page 2.
        Trips.apply(token)
        val detail = detailFromList(2)
        // A trip not yet started has a single history entry.
        AppTest.waitFor { detail.findViewById<RecyclerView>(R.id.tripDetailActivityListAuditRecord).adapter!!.itemCount == 1 }
        // For a trip waiting to start, the price and route rows are GONE, and the amount row opens
        // rule dialog A instead of C.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tripDetailActivityLlPrice).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tripDetailActivityLlLookRoute).visibility)
        detail.findViewById<View>(R.id.tripDetailActivityRlTripAmount).performClick()
        AppTest.waitFor { detail.supportFragmentManager.fragments.any { it is TripBillRuleDialogA } }
        // A second detail screen, destroyed without finish, must no longer be registered on the
        // default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(Robolectric.buildActivity(TripDetailActivity::class.java, detail.intent).setup().destroy().get())) // destroyed without finish
    }

    /**
     * Reads the private overlays list of the map inside the route screen's TextureMapView and
     * returns each overlay's private options field, so tests see the MarkerOptions and
     * PolylineOptions the screen drew; it throws if the Baidu SDK has no field by either name.
     */
    private fun overlays(activity: RouteActivity): List<Any> {
        val map = activity.findViewById<TextureMapView>(R.id.fragment_map).map
        val field = BaiduMap::class.java.getDeclaredField("overlays").apply { isAccessible = true }
        return (field.get(map) as List<*>).map { o -> o!!.javaClass.getDeclaredField("options").apply { isAccessible = true }.get(o) }
    }

    @Test
    fun routeReplayDrawsEndsAndTrack() {
        val route = Robolectric.buildActivity(RouteActivity::class.java, Intent().putExtra("Id", "1001")).setup().get()
        // A polyline marks the track as drawn, and the two markers are the trip's two ends.
        AppTest.waitFor { overlays(route).any { it is PolylineOptions } }
        assertEquals(State.SUCCESS, route.findViewById<LoadTipsView>(R.id.routeActivityLoading).state)
        assertEquals(2, overlays(route).count { it is MarkerOptions })
        assertEquals("中关村", route.findViewById<TextView>(R.id.routeActivityTvEndAddress).text.toString())
        // a trip with no track yet: its planned route
        val planned = Robolectric.buildActivity(RouteActivity::class.java, Intent().putExtra("Id", Trips.apply(token))).setup().get()
        AppTest.waitFor { overlays(planned).any { it is PolylineOptions } }
    }

    @Test
    fun routeReplayOfClockInTripNumbersItsClockIns() {
        val id = Trips.apply(token, type = "Punch")
        // The clock-in trip is started, clocks in twice at points between its start and end, and
        // is completed, all through the backend.
        AppTest.backend("POST", "/api/order/order/start/$id?startName=a&startPoint=116.397,39.908", token = token)
        AppTest.backend("GET", "/api/order/orderPunch/punch/$id?punchPoint=116.36,39.94", token = token)
        AppTest.backend("GET", "/api/order/orderPunch/punch/$id?punchPoint=116.34,39.96", token = token)
        AppTest.backend("POST", "/api/order/order/complete/$id?endName=b&endPoint=116.326,39.984", token = token)
        val route = Robolectric.buildActivity(RouteActivity::class.java, Intent().putExtra("Id", id)).setup().get()
        // Four markers mean the two ends plus one per clock-in, drawn together with the track
        // line.
        AppTest.waitFor { overlays(route).count { it is MarkerOptions } == 4 && overlays(route).any { it is PolylineOptions } }
        assertEquals(State.SUCCESS, route.findViewById<LoadTipsView>(R.id.routeActivityLoading).state)
    }

    @Test
    fun unknownOrderFailsTheRouteScreen() {
        val route = Robolectric.buildActivity(RouteActivity::class.java, Intent().putExtra("Id", "9999")).setup().get()
        // An id the backend does not know sets the load view to FAIL, and nothing is drawn.
        AppTest.waitFor { route.findViewById<LoadTipsView>(R.id.routeActivityLoading).state == State.FAIL }
        assertTrue(overlays(route).isEmpty())
    }
}
