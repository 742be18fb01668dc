// Stand-in for AgentWeb (com.just.agentweb.WebChromeClient): android.webkit.WebChromeClient plus the file
// chooser callbacks of old web views, which do nothing unless overridden.
package com.just.agentweb;

import android.net.Uri;
import android.webkit.ValueCallback;

public class WebChromeClient extends android.webkit.WebChromeClient {
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
    }

    @SuppressWarnings("rawtypes")
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
    }
}
