/*
 * Drives the about screen and its update dialog against the test backend, reset before each test
 * by AppTest.start. offer rewrites a version dictionary entry so a test chooses the update type,
 * package URL and version the screen sees; openUpdateDialog waits for the offered version to reach
 * the view model, taps the status text and returns the dialog found by tag. Activities the screens
 * start are only recorded by Robolectric, so each test builds the next screen from the recorded
 * intent.
 */
package com.android.groupsharetrip.ui.view

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutMeActivityTest {
    @Before
    fun start() = AppTest.start()

    @Test
    fun checksTheVersionAndOpensTheServicePolicy() {
        val about = Robolectric.buildActivity(AboutMeActivity::class.java).setup().get()
        val status = about.findViewById<TextView>(R.id.AboutMeActivityVersionStatusTv)
        // The status switches to the newest-version text once the version request has answered on
        // the main looper.
        AppTest.waitFor { status.text.toString() == about.getString(R.string.version_newest) }
        about.findViewById<View>(R.id.AboutMeActivityRlService).performClick()
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        // The cast fails the test if the container's first child is not the WebView.
        val web = policy.findViewById<FrameLayout>(R.id.policyActivityParentFl).getChildAt(0) as WebView
        assertEquals("file:///android_asset/service_policy.html", shadowOf(web).lastLoadedUrl)
    }

    /** The privacy page, on the company's website (the stand-in's page), opens in the policy screen with its text. */
    @Test
    fun opensThePrivacyPage() {
        val about = Robolectric.buildActivity(AboutMeActivity::class.java).setup().get()
        about.findViewById<View>(R.id.AboutMeActivityRlPrivacy).performClick()
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        val web = policy.findViewById<FrameLayout>(R.id.policyActivityParentFl).getChildAt(0) as WebView
        // Robolectric's WebView renders nothing, so the page is fetched from the loaded URL
        // directly.
        assertTrue(java.net.URL(shadowOf(web).lastLoadedUrl).readText().contains("<h1>隐私政策</h1>"))
    }

    @Test
    fun customerServiceDialsTheServiceLine() {
        val activity = Robolectric.buildActivity(CustomerServerActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.CustomerServerActivityCallServer).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0555-01000000", dial.data.toString())
    }

    /** A newer version (1.10.0 above the installed 1.9.0, parts compared as numbers): "update now" opens the dialog, whose download hands the fetched package to the installer. */
    @Test
    fun newerVersionIsDownloadedAndInstalled() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The package manager hands out this mutable info, so the app reads 1.9.0 as its installed
        // version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        offer(1, "https://app.example/storage/apk/app-release.apk", "1.10.0")
        val about = Robolectric.buildActivity(AboutMeActivity::class.java).setup().get()
        AppTest.waitFor { about.viewModel.getVersionBean()?.version == "1.10.0" }
        assertTrue(about.findViewById<View>(R.id.AboutMeActivityVersionStatusTv).isEnabled) // offered as "update now"
        about.findViewById<View>(R.id.AboutMeActivityVersionStatusTv).performClick()
        // Idling commits the dialog fragment's transaction so findFragmentByTag can see it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = about.supportFragmentManager.findFragmentByTag("DownLoadDialog")!!
        dialog.requireView().findViewById<View>(R.id.dialogVersionUpdateTvUpdate).performClick()
        // The download finishes asynchronously; peek leaves the intent in place for the next line
        // to take.
        AppTest.waitFor { shadowOf(about).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(about).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The URI's last segment names a file in filesDir; a non-empty file shows the package body
        // was saved there.
        assertEquals(true, java.io.File(about.filesDir, install.data!!.lastPathSegment!!).length() > 0)
    }

    /**
     * Escaped quotes make the entry's name a JSON string holding msg, type, version and url; the
     * default version is the one openUpdateDialog waits for.
     */
    private fun offer(type: Int, url: String, version: String = "1.0.1") = AppTest.backend("PUT", "/stub/dict/9001", "{\"name\": \"{\\\"msg\\\": \\\"新版本\\\", \\\"type\\\": $type, \\\"version\\\": \\\"$version\\\", \\\"url\\\": \\\"$url\\\"}\"}")

    private fun openUpdateDialog(controller: org.robolectric.android.controller.ActivityController<AboutMeActivity>): androidx.fragment.app.Fragment {
        val about = controller.setup().get()
        AppTest.waitFor { about.viewModel.getVersionBean()?.version == "1.0.1" }
        about.findViewById<View>(R.id.AboutMeActivityVersionStatusTv).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return about.supportFragmentManager.findFragmentByTag("DownLoadDialog")!!
    }

    /** A package the server no longer has: the dialog says so and offers the retry; the screen, turned, comes back with it. */
    @Test
    fun failedDownloadOffersRetryAndTheScreenCanBeRecreated() {
        offer(1, "https://app.example/storage/apk/withdrawn.apk")
        val controller = Robolectric.buildActivity(AboutMeActivity::class.java)
        val update = openUpdateDialog(controller).requireView().findViewById<View>(R.id.dialogVersionUpdateTvUpdate)
        // The good URL is offered only after the dialog opened, and the download still fails, so
        // the dialog keeps the URL it was opened with.
        offer(1, "https://app.example/storage/apk/app-release.apk")
        update.performClick()
        AppTest.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "下载失败，请重新下载！" }
        // The update button showing again is the retry on offer.
        AppTest.waitFor { update.visibility == View.VISIBLE }
        val old = controller.get()
        // The dialog must come back by tag in the new instance, and the old instance must be off
        // ActivityManagers' stack.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("DownLoadDialog") is unnamed.VersionUpdateDialog)
        assertEquals(false, com.android.groupsharetrip.util.ActivityManagers.activityStack.contains(old))
    }

    /** A forced update downloads at once and opens the installer; back from it, the installer opens again on the same package, not a new download. */
    @Test
    fun forcedUpdateDownloadsOnce() {
        // With this offer the download starts as soon as the dialog opens, with no click.
        offer(2, "https://app.example/storage/apk/app-release.apk")
        val controller = Robolectric.buildActivity(AboutMeActivity::class.java)
        openUpdateDialog(controller)
        val about = controller.get()
        AppTest.waitFor { shadowOf(about).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val file = java.io.File(about.filesDir, shadowOf(about).nextStartedActivity.data!!.lastPathSegment!!)
        file.writeText("downloaded")
        // The file is marked, then pause and resume act as the return from the installer:
        // unchanged text shows the second install intent reuses the file.
        controller.pause().resume()
        AppTest.waitFor { shadowOf(about).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("downloaded", file.readText())
    }
}
