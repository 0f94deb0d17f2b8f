/*
 * Bridges a Unity-side CallbackInterface to the plugin. The constructor initializes the plugin,
 * routes its ready and insight callbacks to the interface, and replays the ready callback when an
 * init response is already cached. Per-placement methods search the plugin's _ads list for an ad
 * whose id matches. Bid, Load and LoadWithBidResponse can instead build a rewarded or interstitial
 * ad from _placements, with a listener bound to this wrapper. Show, Close and Hide post runnables
 * to the plugin's handler, while the other per-ad calls run on the caller's thread; an unmatched
 * id makes them do nothing.
 */
package com.evrovel.sdk.Unity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.evrovel.sdk.NAd;
import com.evrovel.sdk.NBanner;
import com.evrovel.sdk.NInterstitial;
import com.evrovel.sdk.NRewarded;
import com.evrovel.sdk.EvrovelPlugin;
import com.evrovel.sdk.Placement;
import com.evrovel.sdk.AdListener;

import java.util.HashMap;
import java.util.Map;

public class UnityWrapper {
    private final EvrovelPlugin _plugin;

    final Activity _activity;
    protected final CallbackInterface _callbackInterface;

    public UnityWrapper(Context context, String appId, CallbackInterface callbackInterface) {
        _plugin = EvrovelPlugin.Init(context, appId);
        _activity = GetActivityFromContext(context);

        _callbackInterface = callbackInterface;
        // Both hooks are set before the cached-response check, so later plugin events reach this
        // wrapper whichever branch runs.
        _plugin._adapterCallback = this::OnInsight;
        _plugin.OnReady = this::InternalOnReady;
        if (_plugin._cachedInitResponse != null) {
            // Init already happened, so we need to pretend it just finished
            InternalOnReady(null);
        }
    }
    /**
     * Unwraps nested ContextWrapper base contexts recursively until an Activity is found, and
     * returns null when the chain ends at a context that is neither.
     */
    private Activity GetActivityFromContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return GetActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * The placements argument is not read; the interface receives the init response cached on the
     * plugin's static instance.
     */
    private void InternalOnReady(HashMap<String, Placement> placements) {
        _callbackInterface.IOnReady(EvrovelPlugin._instance._cachedInitResponse);
    }

    private void OnInsight(int insightType, String data) {
        _callbackInterface.IOnInsights(insightType, data);
    }

    /**
     * Returns an ad already in _ads first. Otherwise it scans _placements for the key and builds a
     * new ad for it. For example, an Interstitial placement "p" yields NInterstitial("p") with a
     * UnityInterstitialListener. Banner placements return null, so banners come only from
     * CreateBanner. Unknown ids also return null.
     */
    private NAd TryGetOrCreateAd(final String placementId) {
        for (NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId)) {
                return ad;
            }
        }
        for (Map.Entry<String, Placement> pair : _plugin._placements.entrySet()) {
            if (pair.getKey().equals(placementId)) {
                Placement placement = pair.getValue();
                NAd ad = null;
                AdListener adListener = null;
                // A placement type not listed leaves ad null, so the scan falls through and the
                // method returns null.
                switch (placement._type) {
                    case Banner:
                        return null;
                    case Rewarded:
                        ad = new NRewarded(placementId);
                        adListener = new UnityRewardedListener(this);
                        break;
                    case Interstitial:
                        ad = new NInterstitial(placementId);
                        adListener = new UnityInterstitialListener(this);
                        break;
                }
                if (ad != null) {
                    ad._listener = adListener;
                    return ad;
                }
            }
        }
        return null;
    }

    public void Bid(String placementId) {
        NAd ad = TryGetOrCreateAd(placementId);
        if (ad != null) {
            ad.Bid();
        }
    }

    /**
     * Returns the first matching ad's CanShow result, or 0 when no ad in _ads has this id.
     */
    public int CansShow(String placementId) {
        for (NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId)) {
                return ad.CanShow();
            }
        }

        return 0;
    }

    public void Close(String placementId) {
        for (NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId)) {
                _plugin._handler.post(new AdCloseRunnable(ad));
                return;
            }
        }
    }

    /**
     * The wrapper keeps no reference to the banner. The int position is mapped through
     * NBanner.Position.FromInt before construction.
     */
    public void CreateBanner(String placementId, int position, boolean autoRefresh) {
        NBanner banner = new NBanner(placementId, NBanner.Position.FromInt(position));
        banner.SetAutoRefresh(autoRefresh);
        banner._listener = new UnityAdListener(this);
    }

    public void GetInsightsBridge(int insightType, int insightId, int insightSessionId) {
        _plugin.GetInsightsBridge(insightType, insightId, insightSessionId);
    }

    public String GetNuid(boolean ppi) {
        return _plugin.GetNuid(ppi);
    }

    /**
     * Both the id and the NBanner type must match, so a non-banner ad with the same id is skipped
     * and the search continues.
     */
    public void Hide(String placementId) {
        for(NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId) && ad instanceof NBanner) {
                NBanner banner = (NBanner)ad;
                _plugin._handler.post(new BannerHideRunnable(banner));
                return;
            }
        }
    }

    public void Load(String placementId) {
        NAd ad = TryGetOrCreateAd(placementId);
        if (ad != null) {
            ad.Load();
        }
    }

    public void LoadWithBidResponse(String placementId, String payload) {
        NAd ad = TryGetOrCreateAd(placementId);
        if (ad != null) {
            ad.LoadWithBidResponse(payload);
        }
    }

    public void Mute(String placementId, boolean mute) {
        for(NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId)) {
                ad.Mute(mute);
                return;
            }
        }
    }

    public void Record(int insightCategory, int insightType, int index, String name, long number, String info) {
        _plugin.Record(insightCategory, insightType, index, name, number, info);
    }

    public void SetContentRating(String contentRating) {
        _plugin.SetContentRating(contentRating);
    }

    /**
     * Only the first ad in _ads with this id receives the parameter.
     */
    public void SetCustomParameter(String placementId, String key, String value) {
        for(NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId)) {
                ad.SetCustomParameter(key, value);
                return;
            }
        }
    }

    public void SetFloorPrice(String placementId, float floorPrice) {
        for(NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId)) {
                ad.SetFloorPrice(floorPrice);
                return;
            }
        }
    }

    public void SetPublisherUserId(String publisherUserId) {
        _plugin.SetPublisherUserId(publisherUserId);
    }

    /**
     * The show runs later on the plugin handler's thread, not inside this call.
     */
    public void Show(String placementId) {
        for(NAd ad : _plugin._ads) {
            if (ad._id.equals(placementId)) {
                _plugin._handler.post(new AdShowRunnable(this, ad));
                return;
            }
        }
    }
}
