/*
 * Robolectric tests cover the address search used to pick a trip's start. Setup locates the member
 * through MainActivity, which writes localAddress, so searches run in that city. search() types a
 * keyword, runs the looper, and binds each result into a new holder to read its title without
 * laying out the list. One test picks a place and reopens the screen to find it in the history.
 * The other changes city through the city picker dialog and searches again.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.citypicker.CityPickerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectAddressActivityTest {
    /** Home has located the member (the search's city) and asks for a start address, as its start field does. */
    @Before
    fun start() {
        AppTest.start()
        AppTest.signIn()
        // Stored as the string "false", and MainActivity reads this key when it opens.
        SPHelper.put("userCheckInvalid", "false")
        // Location permissions are granted so Main can locate the member. Without them
        // localAddress stays empty and setup waits on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppTest.waitFor { SPHelper.getString("localAddress").isNotEmpty() }
    }

    /**
     * The extra "data" set to 1 asks for a start address, as Home's start field does.
     */
    private fun opened() = Robolectric.buildActivity(SelectAddressActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity::class.java).putExtra("data", 1)).setup()
    private fun open() = opened().get()

    /** Types [keyword] and answers the names found. */
    private fun search(activity: SelectAddressActivity, keyword: String): List<String> {
        // Setting the text starts the search, and idle then delivers its results to the list.
        activity.findViewById<TextView>(R.id.selectAddressActivityEtSearchAddress).text = keyword
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.selectAddressActivityList)
        // A list with no adapter yet counts as zero results.
        return (0 until (list.adapter?.itemCount ?: 0)).map {
            // View type 0 is assumed for every row. Each position is bound into its own new
            // holder.
            val holder = list.adapter!!.createViewHolder(list, 0).also { h -> list.adapter!!.bindViewHolder(h, it) }
            holder.itemView.findViewById<TextView>(R.id.searchAddressRecyclerViewAdapterTvTitle).text.toString()
        }
    }

    @Test
    fun aPlaceFoundInTheCityIsPickedAndRemembered() {
        val activity = open()
        // This keyword is replaced before its search settles, so only the later keyword's results
        // must show.
        activity.findViewById<TextView>(R.id.selectAddressActivityEtSearchAddress).text = "北京" // still searching as the next is typed
        assertEquals(listOf("北京站", "北京西站", "北京南站"), search(activity, "站"))
        activity.findViewById<RecyclerView>(R.id.selectAddressActivityList).clickRow(1, 0)
        // Picking a place finishes the screen with it.
        assertEquals(true, activity.isFinishing)
        // A second screen reads the stored history, and one entry shows the pick was saved.
        val history = open().findViewById<RecyclerView>(R.id.selectAddressActivityHistoryList)
        assertEquals(1, history.adapter!!.itemCount)
    }

    @Test
    fun theCityPickerMovesTheSearchToAnotherCity() {
        val controller = opened()
        val activity = controller.get()
        activity.findViewById<TextView>(R.id.selectAddressTvCityBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // last() takes the newest picker, in case more than one dialog fragment is attached.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<CityPickerDialogFragment>().last().requireView()
        AppTest.waitFor { picker.findViewById<RecyclerView>(R.id.cp_city_recyclerview).adapter != null }
        // The pause and resume must not set up the city list a second time. The single item
        // decoration checked below shows it.
        controller.pause().resume() // the user leaves the app and comes back: the list is set up once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, picker.findViewById<RecyclerView>(R.id.cp_city_recyclerview).itemDecorationCount)
        picker.findViewById<TextView>(R.id.cp_search_box).text = "上海"
        picker.findViewById<RecyclerView>(R.id.cp_city_recyclerview).clickRow(0, R.id.cp_list_item_name)
        // Picking the first result for the search text sets the city button's text and moves the
        // next search to that city.
        assertEquals("上海市", activity.findViewById<TextView>(R.id.selectAddressTvCityBtn).text.toString())
        assertEquals(listOf("上海虹桥站"), search(activity, "站"))
    }
}
