/*
 * Builds the JavaScript-enabled WebView for one HtmlCreative and wires it in both directions. The
 * page's script calls into a WebViewBridge bound to this renderer, and touches go to a
 * WebTouchListener.
 */
package com.evrovel.sdk;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * The web view of an HTML creative, with its touch listener and its page's bridge ("evrovel").
 */
public final class WebRenderer {
    public NAd ad;
    public final HtmlCreative creative;
    public final WebView view;

    @SuppressLint("SetJavaScriptEnabled")
    public WebRenderer(HtmlCreative c) {
        creative = c;
        ad = c.ad;
        // EvrovelPlugin._instance must already be set, otherwise reading its _context throws here.
        EvrovelPlugin plugin = EvrovelPlugin._instance;
        view = new WebView(plugin._context);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new WebViewBridge(this), "evrovel");
        view.setOnTouchListener(new WebTouchListener(this, plugin));
    }

    /**
     * Called once the view is in a window's views: the page runs again.
     */
    public void onAttached() {
        view.onResume();
    }
}
