/*
 * Hosts an AgentWeb page inside webActivityParentFl, using the URL and title passed as intent
 * extras. A middleware WebViewClient watches navigations: URLs containing "esignReturn" or
 * "result_code=3000", and pages whose URL contains "result", cause Code.REFRESH or the parsed URL
 * parameters to be posted through EventBusUtil, often followed by closing the screen after a
 * 2-second timer. File requests from the page are held in one of two callback fields until the
 * PictureUtil picker returns, then answered and cleared. Key and lifecycle events are forwarded to
 * AgentWeb once initData has created it.
 */
package com.android.groupsharetrip.ui.view

import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.util.CharacterParserUtil
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.util.PictureUtil
import com.android.groupsharetrip.util.TextUtil
import com.android.groupsharetrip.widget.MiddlewareWebViewClient
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.MiddlewareWebClientBase
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import kotlinx.android.synthetic.main.activity_web.*
import java.io.File
import java.util.Timer
import java.util.TimerTask

class WebActivity : BaseActivity() {
    /**
     * Lazy, so the intent is read on first use in initData; a missing extra gives an empty string,
     * which is passed to go as is.
     */
    private val mUrl by lazy { intent?.getStringExtra("webUrl") ?: "" }
    private val mTitle by lazy { intent?.getStringExtra("webTitle") ?: "" }
    private val needShare by lazy { intent?.getBooleanExtra("needShare", false) ?: false }
    /**
     * When true the title bar is hidden and mTitle is never read.
     */
    private val hideTitle by lazy { intent?.getBooleanExtra("needHideTitle", false) ?: false }
    /**
     * Assigned in initData; the lifecycle overrides test isInitialized before forwarding to it.
     */
    private lateinit var mAgentWeb: AgentWeb
    /**
     * Holds the client built by the most recent getMiddlewareWebClient call.
     */
    private var mMiddleWareWebClient: MiddlewareWebClientBase? = null

    override fun getLayoutId(): Int = R.layout.activity_web


    override fun initData() {
        if (hideTitle) {

            webActivityTitleBar.visibility = View.GONE

        } else {
            webActivityTitleBar.setTitle(mTitle)
        }
        // The middleware client is built by getMiddlewareWebClient before go starts loading mUrl,
        // so every navigation of this page passes through it.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                webActivityParentFl,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .setWebChromeClient(webChromeClient)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .useMiddlewareWebClient(getMiddlewareWebClient()) //设置WebViewClient中间件，支持多个WebViewClient
            .createAgentWeb()
            .ready()
            .go(mUrl)
        // On a page whose current URL contains "result", listeners are told to refresh and the
        // screen closes two seconds later from the timer's thread; any other page closes at once.
        webActivityTitleBar.setOnLeftClickListener {
            val url = mAgentWeb.webCreator.webView.url
            if (url?.contains("result") == true){
                EventBusUtil.post(Code.REFRESH)
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        this@WebActivity.finish()
                    }
                }, 2000)
            }else{
                finish()
            }
        }
    }

    /**
     * Builds a new client on each call and stores it in mMiddleWareWebClient before returning it;
     * initData calls it once.
     */
    fun getMiddlewareWebClient(): MiddlewareWebClientBase {
        mMiddleWareWebClient = object : MiddlewareWebViewClient() {
            // URLs containing "esignReturn" are consumed here and never loaded. For example, a map
            // with status "true" is posted and the screen closes at once; tsignCode "2" posts
            // Code.REFRESH and closes after 2000 ms.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                if (request.url.toString().contains("esignReturn")) {
                    val parameters = TextUtil.getUrlParams(request.url.toString())
                    // String?.toBoolean is true only for "true" in any letter case, so a missing
                    // or different status falls through to the tsignCode check.
                    if (parameters.containsKey("status") && parameters["status"].toBoolean()) {
                        EventBusUtil.post(parameters)
                        this@WebActivity.finish()
                    } else if (parameters.containsKey("tsignCode") && ( parameters["tsignCode"]=="0" || parameters["tsignCode"]=="2")) {
                        EventBusUtil.post(Code.REFRESH)
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                this@WebActivity.finish()
                            }
                        }, 2000)
                    }
                    // Returned for every esignReturn URL, so the WebView stays where it is even
                    // when neither branch matched.
                    return true
                }
                ELog.i(
                    logTag,
                    "MiddlewareWebClientBase#shouldOverrideUrlLoading request url:" + request.url
                )
                return super.shouldOverrideUrlLoading(view, request)
            }

            // A URL containing "result_code=3000" is likewise consumed: it triggers a refresh and
            // closes the screen after two seconds.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                ELog.i(logTag, "MiddlewareWebClientBase#shouldOverrideUrlLoading url:$url")
                if (url.contains("result_code=3000")) {
                    ELog.i(logTag, "agentweb scheme ~")
                    EventBusUtil.post(Code.REFRESH)
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            this@WebActivity.finish()
                        }
                    }, 2000)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                ELog.i(logTag, "onPageFinished_url：$url")
                // Only the refresh event is delayed here; the activity stays open. Each finished
                // load of a matching URL starts its own timer, so a reload posts the event again.
                if (url?.contains("result") == true) {
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            EventBusUtil.post(Code.REFRESH)
                        }
                    }, 2000)
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                ELog.i(logTag, "onPageStarted_url：$url")
                super.onPageStarted(view, url, favicon)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                //忽略其他页面的错误
                if (request.isForMainFrame) {
                    // Only main-frame errors get this far; of those, ERROR_UNKNOWN is swallowed
                    // while every other code goes on to the base handling.
                    if (error.errorCode != ERROR_UNKNOWN) {
                        super.onReceivedError(view, request, error)
                    }

                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                ELog.i(logTag, "onLoadResource_url：$url")
                // Only logs esignReturn resource loads; navigation to them is handled in
                // shouldOverrideUrlLoading above.
                if (url.toString().contains("esignReturn")){
                    ELog.e(logTag,url.toString())
                }
                    super.onLoadResource(view, url)

            }
        }

        // Non-null because it was assigned just above.
        return mMiddleWareWebClient!!
    }
    private val javaScriptName = "android"
    private val logTag = WebActivity::class.java.simpleName
    /**
     * Built while the activity is constructed, so it already exists when initData passes it to
     * AgentWeb.
     */
    private val webChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        // Returning true tells the WebView this request is taken. The callback waits in
        // mFilePathCallback until openImageOrVideoActivity receives the picker result;
        // capture-enabled requests ask for type 2, all others for type 1.
        override fun onShowFileChooser(
            webView: WebView?,
            valueCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            if (fileChooserParams != null) {
                mFilePathCallback = valueCallback
                openImageOrVideoActivity(if (fileChooserParams.isCaptureEnabled) 2 else 1)
            }
            return true
        }

        override fun openFileChooser(valueCallback: ValueCallback<Uri?>?) {
        }

        override fun openFileChooser(valueCallback: ValueCallback<*>?, acceptType: String?) {
            mValueCallback = valueCallback
            openImageOrVideoActivity(if (acceptType == "image/*") 1 else 2)
        }

        override fun openFileChooser(valueCallback: ValueCallback<Uri?>?, acceptType: String?, capture: String?) {
            mValueCallback = valueCallback
            openImageOrVideoActivity(if (acceptType == "image/*") 1 else 2)
        }
    }
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mValueCallback: ValueCallback<*>? = null
    /**
     * Opens PictureUtil's picker with the given type and the values 1 and 5 as passed; the lambda
     * answers whichever callback is waiting.
     */
    private fun openImageOrVideoActivity(type: Int) {
        PictureUtil.choosePictureOrVideo(this, type, null, 1, 5) {
            // Only the first picked item is used, and only if its file exists. The array callback
            // wins over the single-Uri one. A null list, an empty list or a missing file sends
            // null to both callbacks, so the page's file request is always answered.
            it?.let { mediaList ->
                if (mediaList.size > 0) {
                    val file = File(mediaList[0].getAndroidQToPath())
                    if (file.exists()) {
                        val uri = Uri.fromFile(file)
                        mFilePathCallback?.let {
                            it.onReceiveValue(arrayOf(uri))
                        } ?: mValueCallback?.let {
                            // mValueCallback has a star-projected type, so the Uri is delivered
                            // through the helper rather than by calling onReceiveValue here.
                            CharacterParserUtil.valueCallbackOnReceiveValue(mValueCallback, uri)
                        }
                        // Cleared here so the null answers below skip a request that has already
                        // been answered.
                        mFilePathCallback = null
                        mValueCallback = null
                    }
                }
            }
            mFilePathCallback?.let {
                it.onReceiveValue(null)
            }
            mValueCallback?.let {
                (it as ValueCallback<Any>).onReceiveValue(null)
            }
            mFilePathCallback = null
            mValueCallback = null
        }
    }

    /**
     * AgentWeb sees the key first; only keys it does not handle reach the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Forwarded only after initData has created mAgentWeb, and before the activity's own pause.
     */
    override fun onPause() {
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onResume()
        }
        super.onResume()
    }

    override fun onDestroy() {
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onDestroy()
        }
        super.onDestroy()
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            ELog.e(logTag, "onPageStarted_url：$url")
            super.onPageStarted(view, url, favicon)
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            ELog.e(logTag, "onLoadResource_url：$url")
            super.onLoadResource(view, url)

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            ELog.e(logTag, "onPageFinished_url：$url")
            super.onPageFinished(view, url)
        }
    }
}
