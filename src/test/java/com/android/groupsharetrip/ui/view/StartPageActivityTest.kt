/*
 * Robolectric tests cover the start screen's paths: first-run policy consent leading to Login, the
 * version check read from dictionary entry 9001 on the backend, signing in straight to Main with a
 * stored session, and stopping at a toast without network. Each test shapes the backend or the
 * device first, then builds the activity and waits for the dialog or the started screen that shows
 * which path ran.
 */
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
        // The policy dialog's confirm button uses the same view id as the text hint dialog.
        dialog.requireView().findViewById<android.view.View>(R.id.textHintDialogTvSure).performClick()
        AppTest.waitFor { shadowOf(activity).nextStartedActivity?.also { assertEquals(LoginActivity::class.java.name, it.component!!.className) } != null }
        // Confirming the policy stores isFirstLaunch as true before Login opens.
        assertTrue(SPHelper.getBoolean("isFirstLaunch"))
    }

    /** With no entry in the version dictionary there is nothing to update: the start goes on to the policy. */
    @Test
    fun emptyVersionListGoesOnToThePolicy() {
        // The version entry is removed, so the version check finds nothing and moves on to the
        // policy.
        AppTest.backend("DELETE", "/stub/dict/9001")
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        AppTest.waitFor { activity.supportFragmentManager.fragments.any { it is PolicyConfirmDialog } }
    }

    /** Version parts compare as numbers: 1.10.0 is newer than the installed 1.9.0. */
    @Test
    fun newerVersionWithATwoDigitPartIsOffered() {
        val app = RuntimeEnvironment.getApplication()
        // The installed versionName is set to 1.9.0, so 1.10.0 is newer only when each part is
        // compared as a number.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        // Storage permissions are granted first, so the update offer reaches the download dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The entry's name field is itself a JSON string, escaped once for that string and once
        // for Kotlin. It offers version 1.10.0 with a download address.
        AppTest.backend("PUT", "/stub/dict/9001", "{\"name\": \"{\\\"msg\\\": \\\"新版本\\\", \\\"type\\\": 1, \\\"version\\\": \\\"1.10.0\\\", \\\"url\\\": \\\"https://app.example/storage/apk/app-release.apk\\\"}\"}")
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        // The offer shows as a fragment tagged "DownLoadDialog".
        AppTest.waitFor { activity.supportFragmentManager.findFragmentByTag("DownLoadDialog") != null }
    }

    @Test
    fun storedTokenWithAliasSignsInToMain() {
        AppTest.signIn()
        SPHelper.put("JPushAliasBanding", true)
        // With a stored token, the alias flag and a past first launch, the screen skips consent
        // and opens Main.
        SPHelper.put("isFirstLaunch", true)
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        AppTest.waitFor { shadowOf(activity).nextStartedActivity?.also { assertEquals(MainActivity::class.java.name, it.component!!.className) } != null }
    }

    @Test
    fun withoutNetworkOnlyTheToastShows() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(StartPageActivity::class.java).setup().get()
        // Running the looper lets any delayed start happen, so the null started activity shows
        // that nothing was started.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.loading_tips_network_error_desc), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
