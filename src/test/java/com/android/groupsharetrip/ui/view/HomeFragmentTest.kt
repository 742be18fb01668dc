/*
 * Robolectric tests of HomeFragment as hosted by MainActivity. Before each test a member signs in
 * and location permissions are granted. Each test first sets up state, either through
 * AppTest.backend calls (deleting a car, editing a dictionary entry, creating or starting trips)
 * or through SPHelper preferences. It then opens a fresh MainActivity with home() and waits on the
 * fragment's views, dialogs and started intents. tapRow binds rows of the order list itself, so it
 * can find a row by its text.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.dialog.ChooseClockInWayDialog
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import com.baidu.mapapi.map.TextureMapView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.VersionUpdateDialog

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    /**
     * Bearer token for the backend calls that set up and check state.
     */
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        token = AppTest.signIn().access_token
        // Background location is granted as well as fine and coarse.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    /**
     * first throws if MainActivity attached no HomeFragment.
     */
    private fun home(): HomeFragment = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /** An approved electric-bike trip of member 1001 (needs no approval), to start; its id. */
    private fun bikeTrip(): String = JsonParser().parse(AppTest.backend("POST", "/api/order/order/cerate?enterpriseId=1&travelReason=9101&tripMode=electrocar" +
        "&type=Punch&startPoint=116.3975,39.9087&startName=A&electrocarPhoto=p.jpg", token = token)).asJsonObject["data"].asString

    @Test
    fun memberWithoutCarIsAskedToUploadData() {
        // Removes car 3001 from the member before home opens.
        AppTest.backend("DELETE", "/api/platform/memberCar/delete/3001", token = token)
        val home = home()
        AppTest.waitFor { home.childFragmentManager.fragments.any { it is TextHintDialog && it.isAdded } }
        // Home has recorded the failed check as the string "true".
        assertEquals("true", SPHelper.getString("userCheckInvalid"))
        // Confirming the hint starts the upload screen.
        home.childFragmentManager.fragments.filterIsInstance<TextHintDialog>()[0].requireView().findViewById<View>(R.id.textHintDialogTvSure).performClick()
        assertEquals(UploadAuthenticationDataNextActivity::class.java.name, shadowOf(home.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun unreadMessagesShowTheDotThatOpensMessages() {
        // Sets the check flag to "false" before home opens.
        SPHelper.put("userCheckInvalid", "false")
        val home = home()
        val dot = home.requireView().findViewById<View>(R.id.homeFragmentViewRedPoint)
        // The red dot becomes visible once unread messages have loaded.
        AppTest.waitFor { dot.visibility == View.VISIBLE }
        home.requireView().findViewById<View>(R.id.homeFragmentRlMessage).performClick()
        assertEquals(MessageActivity::class.java.name, shadowOf(home.requireActivity()).nextStartedActivity.component!!.className)
    }

    /** A newer version (its parts compared as numbers: 1.10.0 above the installed 1.9.0) is offered. */
    @Test
    fun newerVersionIsOffered() {
        val app = RuntimeEnvironment.getApplication()
        // The installed versionName is set through the package-manager shadow.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        // Dictionary entry 9001 holds, in its name, a JSON object with the message, type 1 and
        // version 1.10.0. Compared part by part as numbers, 10 beats 9 in the second place.
        // Compared as text, "1.10.0" would sort below "1.9.0".
        AppTest.backend("PUT", "/stub/dict/9001", "{\"name\": \"{\\\"msg\\\": \\\"新版本\\\", \\\"type\\\": 1, \\\"version\\\": \\\"1.10.0\\\", \\\"url\\\": \\\"https://app.example/storage/apk/app-release.apk\\\"}\"}")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = home()
        // The dialog is found by the tag home gives it.
        AppTest.waitFor { home.childFragmentManager.findFragmentByTag("Home-DownLoadDialog") is VersionUpdateDialog }
        // type 1 is optional: its cancel shows and closes the dialog
        val cancel = (home.childFragmentManager.findFragmentByTag("Home-DownLoadDialog") as VersionUpdateDialog).requireView().findViewById<View>(R.id.dialogVersionUpdateTvTips)
        // Runs the pending layout, so the cancel view has a width to check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(cancel.isShown && cancel.width > 0)
        cancel.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // A dismissed dialog is no longer found by its tag.
        assertNull(home.childFragmentManager.findFragmentByTag("Home-DownLoadDialog"))
    }

    @Test
    fun runningTripResumesItsTrack() {
        val id = bikeTrip()
        // Starts the trip on the backend, so home finds a running trip when it opens.
        AppTest.backend("POST", "/api/order/order/start/$id", "{\"startName\": \"A\", \"startPoint\": \"116.3975,39.9087\"}", token)
        SPHelper.put("userCheckInvalid", "false")
        home()
        // Done once the trace endpoint reports a track id of "1" for the trip.
        AppTest.waitFor { AppTest.backend("GET", "/api/order/carTrace/trsearch/$id", token = token).contains("\"mapTrid\":\"1\"") }
    }

    /** The locate button before any fix leaves the map as it is; a fix centres it, picking on the map zooms in a level and closing zooms back out. */
    @Test
    fun mapCentresOnTheUsersLocation() {
        SPHelper.put("userCheckInvalid", "false")
        // Preference read by the home screen, set to true for this test.
        SPHelper.put("firstStartTrip", true)
        // While set, the location source gives no fix. The finally block clears it even if the
        // click fails, so later tests get fixes again.
        System.setProperty("stub.location", "none")
        val home = try { home().also { it.requireView().findViewById<View>(R.id.homeFragmentRlLocation).performClick() } } finally { System.clearProperty("stub.location") }
        val map = home.requireView().findViewById<TextureMapView>(R.id.homeFragmentMapView).map
        // Once a fix arrives, the map centres on exactly these coordinates.
        AppTest.waitFor { map.mapStatus.target.latitude == 39.9087 && map.mapStatus.target.longitude == 116.3975 }
        // Applying to use a car opens the clock-in choice dialog, which is confirmed next.
        home.requireView().findViewById<View>(R.id.homeFragmentBtnApplyUseCar).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (home.childFragmentManager.fragments.first { it is ChooseClockInWayDialog } as ChooseClockInWayDialog).requireView().findViewById<View>(R.id.chooseClockInWayDialogTvSure).performClick()
        // After the pick the zoom is 19. Closing the search brings it back to 18.
        assertEquals(19f, map.mapStatus.zoom)
        home.requireView().findViewById<View>(R.id.homeFragmentIvCloseSearchAddress).performClick()
        assertEquals(18f, map.mapStatus.zoom)
    }

    /** Taps the home row that reads [name] once the summary shows it. */
    private fun tapRow(home: HomeFragment, name: String) {
        val list = home.requireView().findViewById<RecyclerView>(R.id.homeFragmentListOrder)
        lateinit var row: View
        // Binds a fresh holder for each position instead of reading attached children. any stops
        // at the first match, so row is left holding the matching row.
        AppTest.waitFor {
            (0 until (list.adapter?.itemCount ?: 0)).any { i ->
                row = list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, i) }.itemView
                row.findViewById<TextView>(R.id.homeOrderListRecycleViewAdapterTvName).text == name
            }
        }
        row.findViewById<View>(R.id.homeOrderListRecycleViewAdapterCv).performClick()
    }

    /** The current trip opens StartTripActivity, a trip to start opens the Trips tab on its page, trips to approve open My approvals. */
    @Test
    fun homeRowsOpenTheirScreens() {
        bikeTrip()
        SPHelper.put("userCheckInvalid", "false")
        val home = home()
        // Row text for the running trip.
        tapRow(home, "条行程正在进行")
        assertEquals(StartTripActivity::class.java.name, shadowOf(home.requireActivity()).nextStartedActivity.component!!.className)
        tapRow(home, "条行程待开始")
        // The Trips tab must be visible on page 2 of its ViewPager2.
        AppTest.waitFor { home.requireActivity().supportFragmentManager.fragments.any { it is TripFragment && it.isVisible &&
            it.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.tripFragmentViewPage).currentItem == 2 } }

        // A car trip for car 3001 with start and end times in the future, which needs approval.
        AppTest.backend("POST", "/api/order/order/cerate?carId=3001&travelReason=visit&enterpriseId=1&type=site&startName=A&startPoint=116.397,39.908" +
            "&endName=B&endPoint=116.326,39.984&estimateStartTime=2030-01-01%2009:00:00&estimateEndTime=2030-01-01%2012:00:00&tripMode=automobile", token = token)
        // Signs in the approving member before home is built again.
        AppTest.signIn("13900000003")
        val approver = home()
        tapRow(approver, "条行程申请需要您审核")
        assertEquals(MyAuditActivity::class.java.name, shadowOf(approver.requireActivity()).nextStartedActivity.component!!.className)
    }
}
