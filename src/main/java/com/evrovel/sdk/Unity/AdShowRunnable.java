/*
 * Holds the wrapper rather than its activity, so Show gets whatever activity the wrapper holds at
 * the moment the Runnable runs.
 */
package com.evrovel.sdk.Unity;

import com.evrovel.sdk.NAd;

/**
 * Shows an ad on the game's activity.
 */
class AdShowRunnable implements Runnable {
    final UnityWrapper wrapper;
    final NAd ad;

    AdShowRunnable(UnityWrapper w, NAd a) {
        wrapper = w;
        ad = a;
    }

    @Override
    public void run() {
        ad.Show(wrapper._activity);
    }
}
