/*
 * Robolectric tests cover the operation guide and the trip permission screen. Reading a guide's
 * images to the end sets an SPHelper flag named after the guide's OperationGuide value. The
 * permission screen lists the steps to set up, and each step's button opens the system settings
 * page for that step.
 */
package com.android.groupsharetrip.ui.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.constant.enumconfig.OperationGuide
import com.android.groupsharetrip.util.SPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OperationGuideActivityTest {
    @Before
    fun start() = AppTest.start()

    @Test
    fun aGuideReadToItsEndIsLearned() {
        val guide = Robolectric.buildActivity(OperationGuideActivity::class.java).setup().get()
        guide.findViewById<View>(R.id.operationGuideActivityLlWallet).performClick()
        val images = Robolectric.buildActivity(OperationGuideImagesActivity::class.java, shadowOf(guide).nextStartedActivity).setup().get()
        val image = images.findViewById<View>(R.id.operationImagesActivityIv)
        // Each tap moves to the next image, so one fewer tap than there are images leaves the last
        // one unseen and the flag still false.
        repeat(OperationGuide.WALLET.images.size - 1) { image.performClick() }
        assertFalse(SPHelper.getBoolean(OperationGuide.WALLET.name))
        // Only the tap on the last image sets the flag, which the two assertions pin.
        image.performClick()
        assertTrue(SPHelper.getBoolean(OperationGuide.WALLET.name))
    }

    @Test
    fun tripPermissionsListTheStepsAndOpenTheirSettings() {
        val activity = Robolectric.buildActivity(TripPermissionActivity::class.java).setup().get()
        // Popping the Intent started on opening leaves only the button's Intent for the assertion
        // below.
        shadowOf(activity).nextStartedActivity // the battery whitelist request made on opening
        val list = activity.findViewById<RecyclerView>(R.id.TripPermissionActivityRvPermission)
        // At least three steps, because row 1 must exist when it is tapped.
        AppTest.waitFor { list.adapter!!.itemCount >= 3 }
        assertTrue(SPHelper.getBoolean("firstTripPermissionSetting"))
        // Empty permission and result arrays stand for a request cut short, and the list must
        // still work afterwards.
        activity.onRequestPermissionsResult(4168, arrayOf(), intArrayOf()) // an interrupted request changes nothing
        // Row 1 is the battery step, so its button asks the system to ignore battery optimizations
        // for the app.
        list.row(1).findViewById<View>(R.id.tripPermissionTvBtn).performClick()
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)
    }
}
