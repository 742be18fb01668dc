/*
 * Robolectric tests cover the member's contracts list and what its rows open: changing the pay
 * card of a signed contract, viewing a signed contract's PDF, and signing an unsigned one through
 * the provider's web page and back. Every test signs in fresh and shares the token with
 * contracts(), which reads the contracts page from the backend to check the result. Results from
 * child screens are fed back with receiveResult, and web pages are driven through the WebView's
 * clients, because Robolectric loads no real pages. Two tests check lifecycle edges: leaving the
 * event bus on destroy, and answering a file input whose file is missing.
 */
package com.android.groupsharetrip.ui.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.groupsharetrip.AppTest
import com.android.groupsharetrip.R
import okhttp3.OkHttpClient
import okhttp3.Request
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyContractActivityTest {
    private lateinit var token: String

    @Before
    fun start() {
        AppTest.start()
        token = AppTest.signIn().access_token!!
    }

    /**
     * Only page 1 with size 10 is read, which is enough for the two contracts the backend holds.
     */
    private fun contracts() = AppTest.backend("GET", "/api/pact/pactStaff/getPageByCurrentUser?current=1&size=10", token = token)

    /** The contracts screen with its rows (newest first: 2 to sign, 1 signed). */
    private fun listed(): Pair<MyContractActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(MyContractActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.myContractActivityList)
        // Both rows must be loaded before any row is touched, or row(1) has no holder.
        AppTest.waitFor { list.adapter!!.itemCount == 2 }
        return activity to list
    }

    @Test
    fun replacesTheSalaryCardOfASignedContract() {
        // A second card is saved so that the picker result below can name id "2".
        AppTest.backend("POST", "/api/platform/memberBankCard/save", "{\"account\":\"6217001234567890122\",\"name\":\"中国建设银行\"}", token)
        val (activity, list) = listed()
        list.row(1).findViewById<View>(R.id.myContractRecycleViewAdapterLlReplaceBankCard).performClick()
        // The replace button uses startActivityForResult, so the request is taken from the
        // for-result queue to answer it.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MyBankCardActivity::class.java.name, picker.intent.component!!.className)
        // Acts as if MyBankCardActivity returned card "2". The contract screen then sends the
        // change, so the test waits on the backend, not on the UI.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("Id", "2"))
        AppTest.waitFor { contracts().contains("\"staffBankAccount\":\"6217001234567890122\"") }
    }

    @Test
    fun opensTheSignedContractsPdf() {
        val (activity, list) = listed()
        list.row(1).findViewById<View>(R.id.myContractRecycleViewAdapterBtnStyle).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PdfActivity::class.java.name, next.component!!.className)
        // PdfActivity gets the Intent with the PDF's address from the contracts screen.
        val pdf = Robolectric.buildActivity(PdfActivity::class.java, next).setup().get()
        // the pager, once the PDF is downloaded: the stand-in's contract PDF has one page, with its text drawn
        fun pager() = pdf.findViewById<FrameLayout>(R.id.pdfActivityFlParent).children.filterIsInstance<ViewPager>().firstOrNull()
        // The ViewPager is added to the FrameLayout only after the download, so it is looked up
        // again on each poll.
        AppTest.waitFor { pager() != null }
        val pager = pager()!!
        assertEquals(1, pager.adapter!!.count)
        // ViewPager creates its page views while it measures, so measuring is what makes child 0
        // exist.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        val page = ((pager.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        // A page rendered blank would be all white, so one other pixel shows that something was
        // drawn.
        assertTrue(pixels.any { it != Color.WHITE })
    }

    @Test
    fun signsAContractThroughTheProvidersPage() {
        val (activity, list) = listed()
        // Row 0 is the contract still to sign, and its button opens EVisaDetailActivity.
        list.row(0).findViewById<View>(R.id.myContractRecycleViewAdapterBtnStyle).performClick()
        val detail = Robolectric.buildActivity(EVisaDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val send = detail.findViewById<View>(R.id.eVisaDetailActivityBtnSendEVisa)
        detail.findViewById<View>(R.id.eVisaDetailActivityLlPolicy).performClick()
        // The user's name is filled in from the backend. The test waits for it so that the later
        // steps see a loaded screen.
        AppTest.waitFor { detail.findViewById<android.widget.TextView>(R.id.eVisaDetailActivityTvUserName).text.isNotEmpty() }
        detail.findViewById<View>(R.id.eVisaDetailActivityRlChooseBankCard).performClick()
        val picker = shadowOf(detail).nextStartedActivityForResult
        // The picker was recorded in the plain started-activity list too. Popping it here leaves
        // that list holding only what the send starts.
        shadowOf(detail).nextStartedActivity
        assertEquals(MyBankCardActivity::class.java.name, picker.intent.component!!.className)
        // The picked card's name travels with its id, and with the policy ticked the send button
        // turns enabled.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("Id", "1").putExtra("name", "中国工商银行"))
        assertTrue(send.isEnabled)
        send.performClick()
        // The assertion inside also fails at once if anything other than WebActivity starts. The
        // Intent is kept in the field web for the steps below.
        AppTest.waitFor { shadowOf(detail).nextStartedActivity?.also { assertEquals(WebActivity::class.java.name, it.component!!.className) }?.let { web = it } != null }
        val webActivity = Robolectric.buildActivity(WebActivity::class.java, web).setup().get()
        // The provider's page, completed, sends the web view on to the app's return URL.
        val done = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(web!!.getStringExtra("webUrl") + "/complete").build()).execute()
        val returnUrl = done.header("Location")!!
        val webView = webActivity.findViewById<FrameLayout>(R.id.webActivityParentFl).getChildAt(0) as WebView
        // A hand-made redirect request for the return URL is passed to the WebView's client, as a
        // real page load would. The screen then finishes and reports the signing.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(returnUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        AppTest.waitFor { webActivity.isFinishing }
        // the signing result (4098) refreshes the contracts screen
        AppTest.waitFor { list.row(0).findViewById<TextView>(R.id.myContractRecycleViewAdapterTvStyle).text.toString() == "已签署" }
        // The backend must now mark contract "2" as SUCCESS.
        assertTrue(contracts().contains("\"id\":\"2\",\"no\":\"HT2024000002\",\"sno\":\"HT2024000002\",\"pactName\":\"车辆租赁服务协议\",\"status\":\"SUCCESS\""))
    }

    /**
     * Written from the waitFor lambda in the signing test. It is null until that test starts
     * WebActivity.
     */
    private var web: Intent? = null

    /** The contracts screen and a contract's page, destroyed without finish (a rotation), leave the event bus. */
    @Test
    fun screensDestroyedWithoutFinishLeaveTheEventBus() {
        // The controller is kept so the screen can be destroyed without calling finish.
        val contracts = Robolectric.buildActivity(MyContractActivity::class.java).setup()
        val list = contracts.get().findViewById<RecyclerView>(R.id.myContractActivityList)
        AppTest.waitFor { list.adapter!!.itemCount == 2 }
        list.row(0).findViewById<View>(R.id.myContractRecycleViewAdapterBtnStyle).performClick()
        val detail = Robolectric.buildActivity(EVisaDetailActivity::class.java, shadowOf(contracts.get()).nextStartedActivity).setup()
        // Each screen is paused, stopped and destroyed in lifecycle order, the detail screen
        // first, without finishing.
        for (screen in listOf(detail, contracts)) screen.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(detail.get()) || EventBus.getDefault().isRegistered(contracts.get()))
    }

    /** A page's file input whose picked file is gone is answered (with nothing), so the page can ask again. */
    @Test
    fun fileInputIsAnsweredWhenThePickedFileIsGone() {
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("webUrl", "https://app.example/")).setup().get()
        val webView = web.findViewById<FrameLayout>(R.id.webActivityParentFl).getChildAt(0) as WebView
        var answered = false
        // The callback sets answered only when it gets null, so any list of Uris leaves it false.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback<Array<Uri>> { answered = it == null }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        })
        // No file is written at this path, so the picked file does not exist when the page's
        // chooser gets it.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { path = File(web.cacheDir, "gone.jpg").path }))
        assertTrue(answered)
    }
}
