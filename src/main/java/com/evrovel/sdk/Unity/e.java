package com.evrovel.sdk.Unity;

import com.evrovel.sdk.NBanner;

class e implements Runnable {
    final NBanner banner;

    e(NBanner b) {
        banner = b;
    }

    @Override
    public void run() {
        banner.Hide();
    }
}
