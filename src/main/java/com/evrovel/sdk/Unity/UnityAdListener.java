/*
 * Forwards each AdListener call to the wrapper's _callbackInterface, with the ad reduced to its
 * _id and each NError turned into its toString text. The wrapper's field is read on every call, so
 * the listener always reaches whatever interface the wrapper holds at that moment.
 */
package com.evrovel.sdk.Unity;

import com.evrovel.sdk.AdListener;
import com.evrovel.sdk.BidResponse;
import com.evrovel.sdk.NAd;
import com.evrovel.sdk.NError;

/**
 * Passes an ad's calls on to Unity's CallbackInterface.
 */
class UnityAdListener implements AdListener {
    final UnityWrapper wrapper;

    UnityAdListener(UnityWrapper w) {
        wrapper = w;
    }

    @Override
    public void OnLoadStart(NAd ad) {
        wrapper._callbackInterface.IOnLoadStart(ad._id);
    }

    @Override
    public void OnLoad(NAd ad, int width, int height) {
        wrapper._callbackInterface.IOnLoad(ad._id, width, height);
    }

    @Override
    public void OnLoadFail(NAd ad, NError error) {
        wrapper._callbackInterface.IOnLoadFail(ad._id, error.toString());
    }

    @Override
    public void OnBid(NAd ad, BidResponse bid, NError error) {
        // Either argument may be null. A missing bid gives price 0 and a missing error gives null,
        // so a no-fill reaches Unity as "IOnBid interstitial-1 0.0 NoFill: 204 ".
        wrapper._callbackInterface.IOnBid(ad._id, bid != null ? bid._price : 0, error != null ? error.toString() : null);
    }

    @Override
    public void OnShow(NAd ad) {
        wrapper._callbackInterface.IOnShow(ad._id);
    }

    @Override
    public void OnShowFail(NAd ad, NError error) {
        wrapper._callbackInterface.IOnShowFail(ad._id, error.toString());
    }

    @Override
    public void OnClick(NAd ad) {
        wrapper._callbackInterface.IOnClick(ad._id);
    }

    @Override
    public void OnClose(NAd ad) {
        wrapper._callbackInterface.IOnClose(ad._id);
    }
}
