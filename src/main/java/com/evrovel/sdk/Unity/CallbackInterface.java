/*
 * Every method takes only strings and primitives, so the calls can pass over to Unity's side. Ad
 * callbacks take the placement id first. In IOnBid, UnityAdListener sends price 0 when there is no
 * bid, and null for the error when there is none.
 */
package com.evrovel.sdk.Unity;

/**
 * Implemented on Unity's side: everything the SDK reports, each ad call with its placement id.
 */
public interface CallbackInterface {
    void IOnReady(String initResponse);

    void IOnInsights(int insightType, String data);

    void IOnBid(String placementId, double price, String error);

    void IOnLoadStart(String placementId);

    void IOnLoad(String placementId, int width, int height);

    void IOnLoadFail(String placementId, String error);

    void IOnShow(String placementId);

    void IOnShowFail(String placementId, String error);

    void IOnClick(String placementId);

    void IOnClose(String placementId);

    void IOnReward(String placementId);
}
