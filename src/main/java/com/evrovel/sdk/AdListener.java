/*
 * Callbacks an ad reports through its load, bid, show, click and close stages, each naming the ad.
 */
package com.evrovel.sdk;

public interface AdListener {
    void OnLoadStart(NAd ad);

    void OnLoad(NAd ad, int width, int height);
    void OnLoadFail(NAd ad, NError error);

    void OnBid(NAd ad, BidResponse bid, NError error);

    void OnShow(NAd ad);
    void OnShowFail(NAd ad, NError error);

    void OnClick(NAd ad);

    void OnClose(NAd ad);
}
