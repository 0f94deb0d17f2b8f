/*
 * Wraps one banner's Hide call as a Runnable, the hiding counterpart of AdShowRunnable.
 */
package com.evrovel.sdk.Unity;

import com.evrovel.sdk.NBanner;

class BannerHideRunnable implements Runnable {
    final NBanner banner;

    BannerHideRunnable(NBanner b) {
        banner = b;
    }

    @Override
    public void run() {
        banner.Hide();
    }
}
