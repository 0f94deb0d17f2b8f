/*
 * Parses one bid's JSON into fields. The id, price and creatives are required, and a missing one
 * throws JSONException. The flags, watch time, impression URLs and store banner fall back to
 * defaults instead. NAd.LoadBid also uses Urls to read each creative's tracking lists.
 */
package com.evrovel.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A bid as the ad server sends it. The creatives and the store banner stay JSON until a load
 * builds them.
 */
public final class BidResponse {
    public final String _id;
    public final double _price;
    public final boolean _autoClick;
    public final long _minWatchTimeMs;
    public final ArrayList<String> _impressionUrls;
    public final JSONArray _creatives;
    public final JSONObject _storeBanner;

    public BidResponse(String json) throws JSONException {
        JSONObject bid = new JSONObject(json);
        _id = bid.getString("id");
        _price = bid.getDouble("price");
        _autoClick = bid.optBoolean("auto_click");
        _minWatchTimeMs = bid.optLong("min_watch_time_ms");
        // A missing or non-array key yields an empty list rather than null.
        _impressionUrls = Urls(bid, "impression_urls");
        _creatives = bid.getJSONArray("creatives");
        // Null when the bid has no store banner, and RendererActivity then builds no banner view.
        _storeBanner = bid.optJSONObject("store_banner");
    }

    public static ArrayList<String> Urls(JSONObject json, String name) {
        ArrayList<String> urls = new ArrayList<>();
        JSONArray array = json.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.optString(i));
        }
        return urls;
    }
}
