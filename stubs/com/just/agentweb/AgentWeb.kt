// Stand-in for AgentWeb (com.just.agentweb.AgentWeb): puts a real android.webkit.WebView (JavaScript and DOM
// storage on) into the parent given, with the chrome client given and the middleware clients chained in the
// order added before AgentWeb's DefaultWebClient; draws no progress indicator and makes no security checks.
package com.just.agentweb

import android.app.Activity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

class AgentWeb private constructor(private val webView: WebView) {
    enum class SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    val webCreator = WebCreator(webView)
    val agentWebSettings = AgentWebSettings(webView.settings)
    val webLifeCycle = WebLifeCycle(webView)

    /** Back steps through the web view's history while it has one. */
    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || !webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    class WebCreator(val webView: WebView)

    class AgentWebSettings(val webSettings: WebSettings)

    class WebLifeCycle(private val webView: WebView) {
        /**
         * These calls pause and resume only this web view, unlike AgentWeb's lifecycle, which also
         * pauses and resumes the JavaScript timers of every web view in the process.
         */
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    class AgentBuilder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var chromeClient: android.webkit.WebChromeClient? = null
        private var interceptUnknownUrl = false
        private val middlewares = ArrayList<MiddlewareWebClientBase>()

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = this
        fun useDefaultIndicator(color: Int, height: Int) = this
        fun setWebChromeClient(client: android.webkit.WebChromeClient?) = apply { chromeClient = client }
        fun setSecurityType(type: SecurityType) = this
        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = this
        fun interceptUnkownUrl() = apply { interceptUnknownUrl = true }
        fun useMiddlewareWebClient(client: MiddlewareWebClientBase) = apply { middlewares.add(client) }

        fun createAgentWeb(): PreAgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            var client: MiddlewareWebClientBase = DefaultWebClient(interceptUnknownUrl)
            for (m in middlewares.asReversed()) client = m.enq(client)
            webView.webViewClient = client
            // The chrome client given is set on the web view unchanged, unlike AgentWeb, which
            // wraps it in its own chrome client that also handles file choosing and geolocation
            // prompts.
            chromeClient?.let { webView.webChromeClient = it }
            parent?.addView(webView, layoutParams ?: ViewGroup.LayoutParams(-1, -1))
            return PreAgentWeb(AgentWeb(webView))
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready() = this

        fun go(url: String?): AgentWeb {
            if (!url.isNullOrEmpty()) agentWeb.webView.loadUrl(url)
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)
    }
}
