/*
 * Robolectric tests of MainActivity's tab host and of what it passes on to HomeFragment. A member
 * signs in and location permissions are granted before each test. shown() takes the one fragment
 * in mainActivityFl that is not detached. single throws if there is none or more than one, so
 * every switch is also checked to leave exactly one attached. The tests cover tab switching,
 * blocking of an unchecked member, permission results after tab switches, and the event-bus
 * teardown.
 */
package com.android.groupsharetrip.ui.view

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.dialog.TextHintDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Bearer token for the backend call that deletes the car.
     */
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        token = AppTest.signIn().access_token
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Tab fragments sit in mainActivityFl. The one on show is the only one not detached.
     */
    private fun shown(activity: MainActivity) = activity.supportFragmentManager.fragments.single { it.id == R.id.mainActivityFl && !it.isDetached }

    @Test
    fun tabsSwitchWhenTheMemberIsEligible() {
        SPHelper.put("userCheckInvalid", "false")
        val activity = main()
        assertTrue(shown(activity) is HomeFragment)
        activity.findViewById<View>(R.id.mainActivityRlTrip).performClick()
        AppTest.waitFor { shown(activity) is TripFragment }
        activity.findViewById<View>(R.id.mainActivityRlMy).performClick()
        AppTest.waitFor { shown(activity) is MyFragment }
        activity.findViewById<View>(R.id.mainActivityRlHomePage).performClick()
        // Home's view is made again after the switch back, so the wait is on its button being
        // shown.
        AppTest.waitFor { activity.findViewById<View>(R.id.homeFragmentBtnApplyUseCar)?.isShown == true }
        // home's view, made again, observes its view model once: one logout answer opens one login screen
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Empties the queue of started activities, so only what the logout answer starts is
        // counted next.
        while (app.nextStartedActivity != null) continue
        (shown(activity) as HomeFragment).viewModel.lgOutData.value = com.android.groupsharetrip.network.BaseResponse<String>().apply { code = "200" }
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // A second poll finds nothing, so exactly one login screen was started.
        assertEquals(null, app.nextStartedActivity)
    }

    @Test
    fun tripTabOfAnUncheckedMemberLeadsToTheUpload() {
        AppTest.backend("DELETE", "/api/platform/memberCar/delete/3001", token = token)
        val activity = main()
        // Main records the failed check as "true" after loading.
        AppTest.waitFor { SPHelper.getString("userCheckInvalid") == "true" }
        activity.findViewById<View>(R.id.mainActivityRlTrip).performClick()
        // Tapping Trips shows the hint instead of switching tabs.
        AppTest.waitFor { activity.supportFragmentManager.fragments.any { it is TextHintDialog && it.isAdded } }
        // The Home tab stays on show.
        assertTrue(shown(activity) is HomeFragment)
        val dialog = activity.supportFragmentManager.fragments.first { it is TextHintDialog } as TextHintDialog
        dialog.requireView().findViewById<View>(R.id.textHintDialogTvSure).performClick()
        assertEquals(UploadAuthenticationDataNextActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun permissionResultsReachHomeAfterTabSwitches() {
        SPHelper.put("userCheckInvalid", "false")
        val activity = main()
        activity.findViewById<View>(R.id.mainActivityRlMy).performClick()
        activity.findViewById<View>(R.id.mainActivityRlHomePage).performClick()
        AppTest.waitFor { shown(activity) is HomeFragment }
        // Request code 1001 with both storage permissions denied, delivered to the activity after
        // two tab switches.
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // The toast shows the result reached home's handler.
        assertEquals("您拒绝了存储权限，请手动申请！", ShadowToast.getTextOfLatestToast())
    }

    /** Destroyed without finish (a rotation), the main screen leaves the event bus. */
    @Test
    fun destroyedWithoutFinishLeavesTheEventBus() {
        // Destroyed without finish(), as on a configuration change.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(main.get()))
    }
}
