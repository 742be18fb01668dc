/*
 * Shows a web page inside an AgentWeb-managed WebView, taking the URL, title and display flags
 * from the launching intent. initData hides or titles the title bar, builds the AgentWeb instance
 * with a custom chrome client and a middleware web client, tunes the WebSettings and wires the
 * title bar's left button. The middleware client logs page events and, when a URL contains marker
 * substrings, posts Code.REFRESH through EventBusUtil and in some paths finishes the activity
 * after a 2000 ms Timer delay. Pause, resume and destroy are forwarded to AgentWeb's lifecycle
 * only once mAgentWeb has been set.
 */
package com.android.groupsharetrip.ui.view

import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.android.groupsharetrip.R
import com.android.groupsharetrip.base.BaseActivity
import com.android.groupsharetrip.constant.Code
import com.android.groupsharetrip.util.ELog
import com.android.groupsharetrip.util.EventBusUtil
import com.android.groupsharetrip.widget.MiddlewareWebViewClient
import com.android.groupsharetrip.widget.TitleBarView

import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.MiddlewareWebClientBase

import java.util.Timer
import java.util.TimerTask

class PolicyActivity : BaseActivity() {
    /**
     * Intent extras are read lazily on first access; a missing intent or extra gives an empty
     * string here and false for the boolean flags below.
     */
    private val mUrl by lazy { intent?.getStringExtra("webUrl") ?: "" }
    private val mTitle by lazy { intent?.getStringExtra("webTitle") ?: "" }
    private val needShare by lazy { intent?.getBooleanExtra("needShare", false) ?: false }
    private val hideTitle by lazy { intent?.getBooleanExtra("needHideTitle", false) ?: false }
    private lateinit var mAgentWeb: AgentWeb
    /**
     * Set by getMiddlewareWebClient, which replaces it with a new client on every call.
     */
    private var mMiddleWareWebClient: MiddlewareWebClientBase? = null
    private val logTag = PolicyActivity::class.java.simpleName
    override fun getLayoutId(): Int {
        return R.layout.policy_activity
    }

    /**
     * Chrome client passed to AgentWeb; the file chooser overrides have empty bodies, so no file
     * is ever handed back to the page from here.
     */
    private val webChromeClient = object : com.just.agentweb.WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun openFileChooser(valueCallback: ValueCallback<Uri>?) {
        }

        override fun openFileChooser(valueCallback: ValueCallback<*>?, acceptType: String?) {
        }

        override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        }

        // Returning true tells the WebView the chooser request is handled, so its default handling
        // does not run and filePath is not invoked in this method.
        override fun onShowFileChooser(
            view: WebView?,
            filePath: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            return true
        }
    }

    override fun initData() {
        if (hideTitle) {
            findViewById<TitleBarView>(R.id.policyActivityTitleBar).visibility = View.GONE
        } else {
            findViewById<TitleBarView>(R.id.policyActivityTitleBar).setTitle(mTitle)
        }
        // The WebView fills the parent FrameLayout (-1 is MATCH_PARENT for both sides); go(mUrl)
        // issues the load, so the settings below are applied after loading has been requested.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.policyActivityParentFl), FrameLayout.LayoutParams(-1, -1))
            .useDefaultIndicator(0, 0)
            .setWebChromeClient(webChromeClient)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .useMiddlewareWebClient(getMiddlewareWebClient())
            .createAgentWeb()
            .ready()
            .go(mUrl)

        // Wide viewport plus overview mode lets the page zoom out to fit the screen width.
        mAgentWeb.agentWebSettings.webSettings.useWideViewPort = true
        mAgentWeb.agentWebSettings.webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        mAgentWeb.agentWebSettings.webSettings.loadWithOverviewMode = true
        mAgentWeb.webCreator.webView.setScrollBarSize(0)
        // If the current page URL contains "result", the refresh event is posted at once and the
        // activity finishes 2000 ms later; any other URL, including null, finishes immediately.
        findViewById<TitleBarView>(R.id.policyActivityTitleBar).setOnLeftClickListener {
            if (mAgentWeb.webCreator.webView.url?.contains("result") == true) {
                EventBusUtil.post(Code.REFRESH)
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        finish()
                        timer.cancel()
                    }
                }, 2000)
            } else {
                finish()
            }
        }
    }

    /**
     * The guard covers the case where initData never ran, leaving the lateinit property unset.
     */
    override fun onDestroy() {
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onDestroy()
        }
        super.onDestroy()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb gets the key first, for example to step back through page history; only
        // unconsumed keys reach the default handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Builds a fresh client on each call, stores it in mMiddleWareWebClient and returns it for
     * useMiddlewareWebClient in initData.
     */
    fun getMiddlewareWebClient(): MiddlewareWebClientBase {
        mMiddleWareWebClient = object : MiddlewareWebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Errors from subframes and subresources are dropped entirely; only main-frame
                // errors can reach the parent handler.
                if (request.isForMainFrame) {
                    //主框架请求且错误码为-1时忽略
                    if (error.errorCode != ERROR_UNKNOWN) {
                        super.onReceivedError(view, request, error)
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                ELog.i(logTag, "onPageStarted_url：${url}")
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                ELog.i(logTag, "onPageFinished_url：${url}")
                // Unlike the left-button path, this only posts the refresh after a 2000 ms delay
                // and does not finish the activity.
                if (url?.contains("result") == true) {
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            EventBusUtil.post(Code.REFRESH)
                            timer.cancel()
                        }
                    }, 2000)
                }
                super.onPageFinished(view, url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                ELog.i(logTag, "onLoadResource_url：${url}")
                // toString on a null url yields "null", so a null url is compared without
                // throwing.
                if (url.toString().contains("esignReturn")) {
                    ELog.e(logTag, "${url}")
                }
                super.onLoadResource(view, url)
            }

            // Matching URLs are consumed by returning true, so the WebView does not load them; the
            // refresh is posted immediately and the activity finishes after 2000 ms.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                ELog.i(logTag, "MiddlewareWebClientBase#shouldOverrideUrlLoading url:" + url)
                if (url.contains("result_code=3000")) {
                    ELog.i(logTag, "agentweb scheme ~")
                    EventBusUtil.post(Code.REFRESH)
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            finish()
                            timer.cancel()
                        }
                    }, 2000)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Same result_code check as the String overload, reading the URL from the request; the
            // request URL is logged only when it does not match.
            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                if (url.contains("result_code=3000")) {
                    ELog.i(logTag, "agentweb scheme ~")
                    EventBusUtil.post(Code.REFRESH)
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            finish()
                            timer.cancel()
                        }
                    }, 2000)
                    return true
                }
                ELog.i(
                    logTag,
                    "MiddlewareWebClientBase#shouldOverrideUrlLoading request url:" + request.url
                )
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        return mMiddleWareWebClient as MiddlewareWebViewClient
    }

    /**
     * AgentWeb's web lifecycle is paused before the activity's own onPause, and the same ordering
     * is used in onResume.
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


}
