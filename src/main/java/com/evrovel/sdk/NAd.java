/*
 * Base ad life cycle. Bid or Load asks the server for a bid, LoadBid builds and starts one
 * creative per entry, OnCreativeLoaded counts them down in _pending, and OnLoadResult sets _loaded
 * and tells the listener. Show starts RendererActivity, which finds the ad by _id in the plugin's
 * list, and NextCreative steps through _creatives until Close tears everything down. A listener
 * must be set before Bid, Load or Show, since every path reports to it.
 */
package com.evrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.BiConsumer;

/**
 * An ad of one placement: it bids, loads the bid's creatives and shows them in RendererActivity.
 */
public abstract class NAd {
    public final String _id;
    public AdListener _listener;
    public BidResponse _bid;
    public boolean _isMutted;
    public boolean _clickRecorded;
    public boolean _loaded;
    public RendererActivity _rendererActivity;
    public final ArrayList<Creative> _creatives = new ArrayList<>();
    /**
     * Creatives still loading; zero means nothing is in flight, and late results are then dropped.
     */
    public int _pending;
    /**
     * Boxed so an unset floor stays null, and Body then leaves floor_price out of the bid request.
     */
    public Float _floorPrice;
    public final JSONObject _customParameters = new JSONObject();

    public NAd(String id) {
        _id = id;
        // Registered so RendererActivity can find this ad by its id from the intent.
        EvrovelPlugin._instance._ads.add(this);
    }

    public void Bid() {
        RequestBid((bid, error) -> {
            // On error the bid becomes null, so a later Load bids again instead of reusing an old
            // bid.
            _bid = bid;
            _listener.OnBid(this, bid, error);
        });
    }

    /**
     * Loads the bid that Bid got, or bids first when there is none.
     */
    public void Load() {
        _listener.OnLoadStart(this);
        if (_bid != null) {
            LoadBid(_bid);
            return;
        }
        RequestBid((bid, error) -> {
            if (error != null) {
                _listener.OnLoadFail(this, error);
            } else {
                // Stored so RendererActivity can read the bid's watch time, store banner and
                // impression URLs.
                LoadBid(_bid = bid);
            }
        });
    }

    public void LoadWithBidResponse(String payload) {
        _listener.OnLoadStart(this);
        try {
            // The payload is parsed locally, and a JSON error is reported as InvalidBid without
            // any request.
            LoadBid(_bid = new BidResponse(payload));
        } catch (JSONException e) {
            _listener.OnLoadFail(this, new NError(ErrorType.InvalidBid, e.getMessage()));
        }
    }

    public int CanShow() {
        return _loaded ? 1 : 0;
    }

    public void Mute(boolean mute) {
        _isMutted = mute;
        for (Creative creative : _creatives) {
            if (creative instanceof VideoCreative && ((VideoCreative) creative).mediaPlayer != null) {
                // 0 silences the player and 1 restores full volume; only video creatives whose
                // player exists are changed.
                float volume = mute ? 0 : 1;
                ((VideoCreative) creative).mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    public void SetCustomParameter(String key, String value) {
        try {
            _customParameters.put(key, value);
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public void SetFloorPrice(float floorPrice) {
        _floorPrice = floorPrice;
    }

    public void Show(Activity activity) {
        if (!_loaded) {
            _listener.OnShowFail(this, new NError(ErrorType.NotLoaded, "nothing is loaded"));
            return;
        }
        // Cleared before the activity starts, so a second Show fails with NotLoaded instead of
        // opening a second renderer.
        _loaded = false;
        _clickRecorded = false;
        // Only the id travels in the intent; the activity looks the ad up in the plugin's ad list.
        activity.startActivity(new Intent(activity, RendererActivity.class).putExtra("id", _id));
    }

    /**
     * Shows the renderer's next creative, or closes the ad after the last one.
     */
    public void NextCreative() {
        RendererActivity renderer = _rendererActivity;
        if (renderer == null) {
            return;
        }
        // The index starts at -1, so the first call shows creative 0. With two creatives, the
        // third call reaches index 2 and closes.
        if (++renderer._creativeIndex < _creatives.size()) {
            renderer.ShowCreative(_creatives.get(renderer._creativeIndex));
        } else {
            Close();
        }
    }

    public void OnClick(String url) {
        _clickRecorded = true;
        _listener.OnClick(this);
        if (_rendererActivity != null && _rendererActivity._videoCreative != null) {
            // Video click trackers fire only while the renderer holds a video creative.
            EvrovelPlugin._instance._restHelper.Track(_rendererActivity._videoCreative.clickUrls);
        }
        // NEW_TASK is needed because the start uses the application context, not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EvrovelPlugin._instance._context.startActivity(intent);
    }

    public void ShowBid(BidResponse bid) {
        EvrovelPlugin._instance._restHelper.Track(bid._impressionUrls);
        _listener.OnShow(this);
    }

    /**
     * Finishes the renderer, frees the creatives and their files, and lets the placement load again.
     */
    public void Close() {
        RendererActivity renderer = _rendererActivity;
        _rendererActivity = null;
        if (renderer != null) {
            // Clearing the activity's link makes its onDestroy skip a second Close, and nulling
            // _rendererActivity makes NextCreative return early.
            renderer._ad = null;
            renderer.finish();
            if (renderer._videoCreative != null) {
                EvrovelPlugin._instance._restHelper.Track(renderer._videoCreative.closeUrls);
            }
        }
        for (Creative creative : _creatives) {
            creative.destroy();
        }
        _creatives.clear();
        // Resetting the count, bid and flag lets the placement bid and load again from scratch.
        _pending = 0;
        _bid = null;
        _loaded = false;
        _listener.OnClose(this);
    }

    FrameLayout.LayoutParams LayoutParams(Creative creative) {
        // Full screen by default; NBanner overrides this to size and place the banner.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    void RequestBid(BiConsumer<BidResponse, NError> done) {
        EvrovelPlugin plugin = EvrovelPlugin._instance;
        byte[] body = RestHelper.Body("app_id", plugin._info._appId, "nuid", plugin.GetNuid(false), "placement_id", _id,
                "floor_price", _floorPrice, "custom_parameters", _customParameters,
                "content_rating", plugin._contentRating, "publisher_user_id", plugin._publisherUserId);
        plugin._restHelper.Post(EvrovelPlugin._serverUrl + "/bid", body, (code, answer) -> {
            if (code != 200) {
                // 204 means the server had no bid. Any other failure, including code 0 when no
                // answer came, counts as Network, with a message such as "204 ".
                done.accept(null, new NError(code == 204 ? ErrorType.NoFill : ErrorType.Network, code + " " + answer));
                return;
            }
            try {
                done.accept(new BidResponse(answer), null);
            } catch (JSONException e) {
                done.accept(null, new NError(ErrorType.InvalidBid, e.getMessage()));
            }
        });
    }

    /**
     * Builds the bid's creatives on the plugin's handler and starts loading each.
     */
    void LoadBid(BidResponse bid) {
        EvrovelPlugin plugin = EvrovelPlugin._instance;
        // Posted, so creatives and their views are built on the main thread whatever thread
        // called.
        plugin._handler.post(() -> {
            for (int i = 0; i < bid._creatives.length(); i++) {
                JSONObject json = bid._creatives.optJSONObject(i);
                if ("video".equals(json.optString("type"))) {
                    VideoCreative video = new VideoCreative(this);
                    video.url = json.optString("url");
                    video.clickUrl = json.optString("click_url", null);
                    video.startUrls = BidResponse.Urls(json, "start_urls");
                    video.progressUrls25 = BidResponse.Urls(json, "q25_urls");
                    video.progressUrls50 = BidResponse.Urls(json, "q50_urls");
                    video.progressUrls75 = BidResponse.Urls(json, "q75_urls");
                    video.completeUrls = BidResponse.Urls(json, "complete_urls");
                    video.clickUrls = BidResponse.Urls(json, "click_urls");
                    video.closeUrls = BidResponse.Urls(json, "close_urls");
                    _creatives.add(video);
                } else {
                    float scale = plugin._info._scale;
                    // Bid sizes are scaled by density and truncated; for example, width 320 at
                    // 2.75 gives 880.
                    _creatives.add(new HtmlCreative(this, (int) (json.optInt("width") * scale),
                            (int) (json.optInt("height") * scale), json.optString("click_url", null), json.optString("adm")));
                }
            }
            // finishLoading posts its result, so the total is set here before the first result can
            // run.
            _pending = _creatives.size();
            for (Creative creative : new ArrayList<>(_creatives)) {
                creative.startDownload();
            }
        });
    }

    void OnCreativeLoaded(NError error) {
        // Zero means the load already failed or finished, so results from destroyed or stale
        // creatives are ignored.
        if (_pending <= 0) {
            return;
        }
        if (error != null) {
            // The first failure aborts the whole bid: the remaining creatives are destroyed and
            // their later results ignored.
            _pending = 0;
            for (Creative creative : _creatives) {
                creative.destroy();
            }
            _creatives.clear();
            OnLoadResult(error);
        } else if (--_pending == 0) {
            OnLoadResult(null);
        }
    }

    void OnLoadResult(NError error) {
        if (error != null) {
            _bid = null;
            _listener.OnLoadFail(this, error);
        } else {
            _loaded = true;
            // The listener gets the first creative's pixel size.
            _listener.OnLoad(this, _creatives.get(0).width, _creatives.get(0).height);
        }
    }
}
