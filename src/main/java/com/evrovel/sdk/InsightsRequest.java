/*
 * Holds one insights request: type, attempt number, timeout and a start time taken from Now at
 * construction, plus mutable connection and finished fields; the three-argument constructor leaves
 * callback null.
 */
package com.evrovel.sdk;

import java.net.HttpURLConnection;

public final class InsightsRequest {
    public final int type;
    public final int attempt;
    public final long startTime;
    public final int timeoutMs;
    public HttpURLConnection connection;
    public boolean finished;
    public EvrovelPlugin.IOnInsights callback;

    public InsightsRequest(int t, int a, int timeout) {
        type = t;
        attempt = a;
        startTime = EvrovelPlugin.Now();
        timeoutMs = timeout;
    }

    public InsightsRequest(int t, int a, EvrovelPlugin.IOnInsights c, int timeout) {
        type = t;
        attempt = a;
        callback = c;
        startTime = EvrovelPlugin.Now();
        timeoutMs = timeout;
    }
}
