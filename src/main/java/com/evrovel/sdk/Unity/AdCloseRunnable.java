/*
 * Wraps one ad's Close call as a Runnable that can be posted elsewhere.
 */
package com.evrovel.sdk.Unity;

import com.evrovel.sdk.NAd;

class AdCloseRunnable implements Runnable {
    final NAd ad;

    AdCloseRunnable(NAd a) {
        ad = a;
    }

    @Override
    public void run() {
        ad.Close();
    }
}
