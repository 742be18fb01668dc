// Stand-in for AgentWeb (com.just.agentweb.DefaultWebClient): the last client of AgentWeb's chain; with
// interceptUnkownUrl() it keeps the web view from loading links of schemes a web view can't show (no other
// app is opened for them, whatever the open-other-page way).
package com.just.agentweb;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Locale;

public class DefaultWebClient extends MiddlewareWebClientBase {
    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }

    private final boolean interceptUnknownUrl;

    DefaultWebClient(boolean interceptUnknownUrl) {
        this.interceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String u = url == null ? "" : url.toLowerCase(Locale.ROOT);
        boolean web = u.startsWith("http:") || u.startsWith("https:") || u.startsWith("about:") || u.startsWith("file:")
                || u.startsWith("data:") || u.startsWith("javascript:");
        return !web && interceptUnknownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
