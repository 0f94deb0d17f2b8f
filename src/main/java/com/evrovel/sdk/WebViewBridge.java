package com.evrovel.sdk;

import android.webkit.JavascriptInterface;

public final class WebViewBridge {

    public final WebRenderer renderer;

    /**
     * Called from page JavaScript. "unload" closes the ad, and a message starting with "open"
     * passes the rest as the click URL, so "openabc" gives "abc". Once the renderer has no ad,
     * messages are ignored.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        NAd ad = renderer.ad;
        if (ad == null) {
            return;
        }
        if ("unload".equals(message)) {
            ad.Close();
        } else if (message != null && message.startsWith("open")) {
            ad.OnClick(message.substring(4));
        }
    }

    public WebViewBridge(WebRenderer r) {
        renderer = r;
    }
}
