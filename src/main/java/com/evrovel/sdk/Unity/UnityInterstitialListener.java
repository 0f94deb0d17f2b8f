/*
 * Adds nothing to UnityAdListener, but gives interstitials a listener type of their own.
 */
package com.evrovel.sdk.Unity;

class UnityInterstitialListener extends UnityAdListener {
    UnityInterstitialListener(UnityWrapper w) {
        super(w);
    }
}
