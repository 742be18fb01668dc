package com.android.groupsharetrip.widget

import com.just.agentweb.MiddlewareWebClientBase

/**
 * AgentWeb 的中间件 WebViewClient：页面按需重写其中的回调，未重写的交给下一个 WebViewClient
 */
open class MiddlewareWebViewClient : MiddlewareWebClientBase()
