package com.evrovel.sdk;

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
        if (type != 1 || EvrovelPlugin._instance._state._isBannerInSessionEvents) {
            synchronized (EvrovelPlugin.Events._sessionData.mediationImpressions) {
                TimedValue value = new TimedValue(EvrovelPlugin.Now(), revenue, adUnitId);
                // type is 1-based here as well, so it indexes the array at type - 1.
                EvrovelPlugin.Events._sessionData.mediationImpressions[type - 1].add(value);
            }
        }

        String finalJson;
        // Input of three or more characters is treated as an object: a trailing brace is dropped
        // and a comma appended so more members can follow. For example, {"a":1} becomes {"a":1,
        // followed by the added fields. Null or shorter input starts a fresh object. session_id
        // and device_battery_level are written unquoted, as numbers.
        if (json != null && json.length() >= 3) {
            String trimmedJson = json;
            if (json.charAt(json.length() - 1) == '}') {
                trimmedJson = json.substring(0, json.length() - 1);
            }
            finalJson = trimmedJson + ",";
        } else {
            finalJson = "{";
        }

        // TODO: Make proper json (escaping)
        finalJson += "\"nuid\":\"" + EvrovelPlugin._instance._state._nuid + "\"," +
            "\"mediation_provider\":\"" + mediationProvider + "\"," +
            "\"app_id\":\"" + EvrovelPlugin._instance._info._appId + "\"," +
            "\"app_version\":\"" + EvrovelPlugin._instance._info._bundleVersion + "\"," +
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
