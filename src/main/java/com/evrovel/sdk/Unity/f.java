package com.evrovel.sdk.Unity;

import com.evrovel.sdk.NAd;

class f implements Runnable {
    final NAd ad;

    f(NAd a) {
        ad = a;
    }

    @Override
    public void run() {
        ad.Close();
    }
}
