package com.android.groupsharetrip.ui.view

import android.net.ConnectivityManager
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import com.android.groupsharetrip.util.SPHelper
import com.android.groupsharetrip.widget.dialog.PolicyConfirmDialog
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

@RunWith(RobolectricTestRunner::class)
class StartPageActivityTest {
    @Before
    fun start() = AppTest.start()

    @Test
    fun firstRunAsksForPolicyConsentThenOpensLogin() {
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        AppTest.waitFor { activity.supportFragmentManager.fragments.any { it is PolicyConfirmDialog } }
        val dialog = activity.supportFragmentManager.fragments.first { it is PolicyConfirmDialog } as PolicyConfirmDialog
        dialog.requireView().findViewById<android.view.View>(R.id.textHintDialogTvSure).performClick()
        AppTest.waitFor { shadowOf(activity).nextStartedActivity?.also { assertEquals(LoginActivity::class.java.name, it.component!!.className) } != null }
        assertTrue(SPHelper.getBoolean("isFirstLaunch"))
    }

    @Test
    fun storedTokenWithAliasSignsInToMain() {
        AppTest.signIn()
        SPHelper.put("JPushAliasBanding", true)
        SPHelper.put("isFirstLaunch", true)
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        AppTest.waitFor { shadowOf(activity).nextStartedActivity?.also { assertEquals(MainActivity::class.java.name, it.component!!.className) } != null }
    }

    @Test
    fun withoutNetworkOnlyTheToastShows() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.loading_tips_network_error_desc), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
