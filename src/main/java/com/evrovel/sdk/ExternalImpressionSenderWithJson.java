package com.evrovel.sdk;

import org.json.JSONObject;

/**
 * String variant of ExternalImpressionSender, where the extra fields are appended by text
 * splicing.
 */
public final class ExternalImpressionSenderWithJson implements Runnable {
    public final int type;
    public final String adUnitId;
    public final String json;
    
    @Override
    public final void run() {
        if (type != Placement.Types.Banner._code || EvrovelPlugin._instance._state._isBannerInSessionEvents) {
            synchronized (EvrovelPlugin.Events._sessionData.mediationImpressions) {
                TimedValue value = new TimedValue(EvrovelPlugin.Now(), revenue, adUnitId);
                // type is 1-based here as well, so it indexes the array at type - 1.
                EvrovelPlugin.Events._sessionData.mediationImpressions[type - 1].add(value);
            }
        }

        String finalJson;
        // Input of three or more characters, once trimmed, is treated as an object: a trailing
        // brace is dropped and a comma appended so more members can follow. For example, {"a":1}
        // becomes {"a":1, followed by the added fields. Null or shorter input starts a fresh
        // object. The strings are quoted and escaped; session_id and device_battery_level are
        // written unquoted, as numbers.
        String trimmedJson = json == null ? null : json.trim();
        if (trimmedJson != null && trimmedJson.length() >= 3) {
            if (trimmedJson.charAt(trimmedJson.length() - 1) == '}') {
                trimmedJson = trimmedJson.substring(0, trimmedJson.length() - 1);
            }
            finalJson = trimmedJson + ",";
        } else {
            finalJson = "{";
        }

        finalJson += "\"nuid\":" + JSONObject.quote(EvrovelPlugin._instance._state._nuid) + "," +
            "\"mediation_provider\":" + JSONObject.quote(mediationProvider) + "," +
            "\"app_id\":" + JSONObject.quote(EvrovelPlugin._instance._info._appId) + "," +
            "\"app_version\":" + JSONObject.quote(EvrovelPlugin._instance._info._bundleVersion) + "," +
            "\"sdk_version\":\"4.3.0\"," +
            "\"session_id\":" + EvrovelPlugin._instance._state._sessionId + "," +
            "\"device_battery_level\":" + EvrovelPlugin.GetBatteryLevel(EvrovelPlugin._instance._context) + "}";

        EvrovelPlugin.SendExternalMediationImpression(mediationProvider, finalJson);
    }

    public final double revenue;
    public final String mediationProvider;

    public ExternalImpressionSenderWithJson(String aui, String j, int t, double r, String mp) {
        type = t;
        revenue = r;
        adUnitId = aui;
        json = j;
        mediationProvider = mp;
    }
}
