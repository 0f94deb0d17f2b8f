/*
 * Creative that renders the bid's markup in a WebRenderer's web view. Loading is reported done as
 * soon as the markup is handed to the view, without waiting for the page to render. Destroy
 * detaches the view, cuts the renderer's and its own link to the ad, and destroys the web view, so
 * later results no longer reach the ad.
 */
package com.evrovel.sdk;

import android.app.Activity;

/**
 * A creative whose markup comes inline in the bid; it is loaded once the markup is in its web view.
 */
public final class HtmlCreative extends Creative {
    public final String markup;
    public WebRenderer renderer;

    public HtmlCreative(NAd ad, int width, int height, String clickUrl, String markup) {
        super(ad, width, height, null, clickUrl);
        this.markup = markup;
    }

    @Override
    public void startDownload() {
        startTime = EvrovelPlugin.Now();
        renderer = new WebRenderer(this);
        view = renderer.view;
        renderer.view.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        // A null error counts this creative as loaded in NAd's pending count.
        finishLoading(null);
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        renderer.onAttached();
    }

    @Override
    public void destroy() {
        detach();
        if (renderer != null) {
            renderer.ad = null;
            renderer.view.destroy();
        }
        // With ad null, a finishLoading still queued on the handler does nothing.
        ad = null;
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            renderer.view.onPause();
        } else {
            renderer.view.onResume();
        }
    }
}
