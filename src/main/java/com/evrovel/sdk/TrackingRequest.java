/*
 * Packs one RestHelper.Send call as a Runnable, so a tracker hit can be handed to an executor or
 * handler instead of running inline.
 */
package com.evrovel.sdk;

/**
 * Fires one tracker URL with a GET; the answer is not read.
 */
public final class TrackingRequest implements Runnable {
    public final RestHelper restHelper;
    public final String url;

    @Override
    public final void run() {
        restHelper.Send(url, null, null);
    }

    public TrackingRequest(RestHelper r, String u) {
        restHelper = r;
        url = u;
    }
}
