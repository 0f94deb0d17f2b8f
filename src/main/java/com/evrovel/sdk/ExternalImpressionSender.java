/*
 * Records a mediation impression in session data and forwards it with app and session fields. run
 * first appends a timed revenue entry under a lock on the impressions array, skipping banners
 * unless banner session events are on, then adds identity fields to the given JSON and sends it
 * under the mediation provider.
 */
package com.evrovel.sdk;

import org.json.JSONObject;

public final class ExternalImpressionSender implements Runnable {
    public final int type;
    public final String adUnitId;
    public final JSONObject json;
    
    @Override
    public final void run() {
        // Entries go in slot type - 1, so type codes start at 1.
        if (type != Placement.Types.Banner._code || EvrovelPlugin._instance._state._isBannerInSessionEvents) {
            synchronized (EvrovelPlugin.Events._sessionData.mediationImpressions) {
                TimedValue value = new TimedValue(EvrovelPlugin.Now(), revenue, adUnitId);
                EvrovelPlugin.Events._sessionData.mediationImpressions[type - 1].add(value);
            }
        }
        
        // The fields are put into the passed JSONObject itself; any exception is caught, so run
        // never throws.
        try {
            json.put("nuid", EvrovelPlugin._instance._state._nuid);
            json.put("mediation_provider", mediationProvider);
            json.put("app_id", EvrovelPlugin._instance._info._appId);
            json.put("app_version", EvrovelPlugin._instance._info._bundleVersion);
            json.put("sdk_version", "4.3.0");
            json.put("session_id", EvrovelPlugin._instance._state._sessionId);
            json.put("device_battery_level", EvrovelPlugin.GetBatteryLevel(EvrovelPlugin._instance._context));

            EvrovelPlugin.SendExternalMediationImpression(mediationProvider, json.toString());
        }
        catch (Exception e) {
        }
    }

    public final double revenue;
    public final String mediationProvider;

    public ExternalImpressionSender(String aui, JSONObject j, int t, double r, String mp) {
        type = t;
        revenue = r;
        adUnitId = aui;
        json = j;
        mediationProvider = mp;
    }
}
