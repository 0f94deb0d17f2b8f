/*
 * Defines one speed, Slow, whose duration of 400 ms is kept in _durationMs.
 */
package com.evrovel.sdk;

public enum Speed {
    Slow(400);

    public final long _durationMs;

    Speed(long durationMs) {
        _durationMs = durationMs;
    }
}
