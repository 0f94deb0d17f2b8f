/*
 * Base of the ad creatives. NAd.LoadBid builds them and calls startDownload, and each subclass
 * reports through finishLoading. finishLoading posts to the main handler, so NAd.OnCreativeLoaded
 * counts creatives down on that thread. Showing moves the view into the activity's content frame,
 * using layout params that the owning ad chooses.
 */
package com.evrovel.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One creative of a bid: it loads, then shows its view in an activity's content.
 */
public abstract class Creative {
    public NAd ad;
    public int width;
    public int height;
    public String url;
    public String clickUrl;
    public long startTime;
    public View view;

    public Creative(NAd ad, int width, int height, String url, String clickUrl) {
        this.ad = ad;
        this.width = width;
        this.height = height;
        this.url = url;
        this.clickUrl = clickUrl;
    }

    public abstract void startDownload();

    public abstract void destroy();

    public abstract void setPaused(boolean paused);

    public void show(Activity activity) {
        // Detaching first lets a view that already has a parent be added again, for example a
        // banner shown after Hide, without addView throwing.
        detach();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, ad.LayoutParams(this));
    }

    public void detach() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * May be called from a worker thread; the ad hears of it on the plugin's handler, unless the
     * creative was destroyed by then.
     */
    public void finishLoading(NError error) {
        EvrovelPlugin._instance._handler.post(() -> {
            if (ad != null) {
                ad.OnCreativeLoaded(error);
            }
        });
    }
}
