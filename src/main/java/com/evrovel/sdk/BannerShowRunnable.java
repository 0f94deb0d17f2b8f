/*
 * Defers showing a banner's creative in an activity; _creative is read when run, not when built.
 */
package com.evrovel.sdk;

import android.app.Activity;

public final class BannerShowRunnable implements Runnable {
    public final NBanner banner;
    public final Activity activity;

    @Override
    public final void run() {
        banner._creative.show(activity);
    }

    public BannerShowRunnable(NBanner b, Activity a) {
        banner = b;
        activity = a;
    }
}
