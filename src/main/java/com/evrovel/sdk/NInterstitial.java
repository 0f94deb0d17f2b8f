/*
 * Full-screen ad that uses the base NAd flow unchanged.
 */
package com.evrovel.sdk;

public class NInterstitial extends NAd {
    public NInterstitial(String id) {
        super(id);
    }
}
