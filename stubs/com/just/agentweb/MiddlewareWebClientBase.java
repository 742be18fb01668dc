// Stand-in for AgentWeb (com.just.agentweb.MiddlewareWebClientBase): a WebViewClient in AgentWeb's chain of
// clients; what it does not handle goes on to the next client (the last one is AgentWeb's DefaultWebClient).
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/**
 * Only the five callbacks overridden here reach the next client; any other callback, such as
 * shouldInterceptRequest, stops at android.webkit.WebViewClient's default, unlike AgentWeb, which
 * passes every callback on.
 */
public class MiddlewareWebClientBase extends android.webkit.WebViewClient {
    private android.webkit.WebViewClient next;

    final MiddlewareWebClientBase enq(android.webkit.WebViewClient next) {
        this.next = next;
        return this;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return next != null ? next.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return next != null ? next.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (next != null) next.onPageStarted(view, url, favicon);
        else super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (next != null) next.onPageFinished(view, url);
        else super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (next != null) next.onLoadResource(view, url);
        else super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (next != null) next.onReceivedError(view, request, error);
        else super.onReceivedError(view, request, error);
    }
}
