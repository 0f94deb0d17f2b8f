/*
 * Logs one mediation ad event in two places. run first appends an ImpressionEvent holding the
 * event fields to the session list, skipping banners unless banner session events are on, then
 * builds a JSON body with app and session identity plus the event fields and posts it as UTF-8 to
 * url through the plugin's rest helper. Optional fields are left out when null or negative, so one
 * builder covers loaded, no-fill and other outcomes.
 */
package com.evrovel.sdk;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class MediationEventSender implements Runnable {
    public final int placementType;
    public final String mediationProvider;
    public final String recommendedAdUnitId;
    public final double requestedFloorPrice;
    public final double calculatedFloorPrice;
    public final String adUnitId;
    public final double revenue;
    public final String precision;
    public final int status;
    public final String providerStatus;
    public final String networkStatus;
    public final String url;
    
    @Override
    public final void run() {
        Placement.Types pt = Placement.Types.FromInt(placementType);
        if (pt != Placement.Types.Banner || EvrovelPlugin._instance._state._isBannerInSessionEvents) {
            ImpressionEvent lastEvent;
            // The list itself is the lock around the add, so concurrent senders cannot interleave
            // their adds.
            synchronized (EvrovelPlugin.Events._sessionData.impressionEvents) {
                lastEvent = new ImpressionEvent();
                lastEvent.mediationProvider = mediationProvider;
                lastEvent.time = EvrovelPlugin.Now();
                lastEvent.placementType = placementType;
                lastEvent.recommendedAdUnitId = recommendedAdUnitId;
                lastEvent.requestedFloorPrice = requestedFloorPrice;
                lastEvent.calculatedFloorPrice = calculatedFloorPrice;
                lastEvent.adUnitId = adUnitId;
                lastEvent.revenue = revenue;
                lastEvent.precision = precision;
                lastEvent.status = status;
                lastEvent.providerStatus = providerStatus;
                lastEvent.networkStatus = networkStatus;
                
                EvrovelPlugin.Events._sessionData.impressionEvents.add(lastEvent);
            }
        }
        
        // Status codes map to names: 1 is ad_loaded, 2 is no_fill, and any other value, including
        // 0 or a negative, is other.
        String statusString = "other";
        if (status == 1) {
            statusString = "ad_loaded";
        } else if (status == 2) {
            statusString = "no_fill";
        }

        // Any exception while building or posting is caught, so run never throws and the session
        // entry stays recorded.
        try {
            JSONObject json = new JSONObject();
            json.put("nuid", EvrovelPlugin._instance._state._nuid);
            json.put("sdk_version", "4.3.0");
            json.put("session_id", EvrovelPlugin._instance._state._sessionId);
            json.put("app_id", EvrovelPlugin._instance._info._appId);
            json.put("app_version", EvrovelPlugin._instance._info._bundleVersion);
            json.put("mediation_provider", mediationProvider);
            // ad_type gets the Placement.Types value from FromInt, written through its string
            // form.
            json.put("ad_type", pt);
            json.put("calculated_floor_price", calculatedFloorPrice);

            if (recommendedAdUnitId != null) {
                json.put("recommended_ad_unit_id", recommendedAdUnitId);
            }
            // A negative price means none was requested; for example -1 leaves
            // requested_floor_price out, while 0 is sent.
            if (requestedFloorPrice >= 0) {
                json.put("requested_floor_price", requestedFloorPrice);
            }
            json.put("ad_unit_id", adUnitId);

            // Negative revenue omits revenue and precision together; precision is only written
            // alongside a revenue of 0 or more.
            if (revenue >= 0) {
                json.put("revenue", revenue);
                if (precision != null) {
                    json.put("precision", precision);
                }
            }

            json.put("status", statusString);
            if (providerStatus != null) {
                json.put("provider_status", providerStatus);
            }
            if (networkStatus != null) {
                json.put("network_status", networkStatus);
            }
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            EvrovelPlugin._instance._restHelper.Post(url, body, null);
        }
        catch (Exception e) {
        }
    }

    public MediationEventSender(int pt, String mp, String ria, double rfp, double cfp, String aui, double r, String pr, int s, String ps, String ns, String u) {
        placementType = pt;
        mediationProvider = mp;
        recommendedAdUnitId = ria;
        requestedFloorPrice = rfp;
        calculatedFloorPrice = cfp;
        adUnitId = aui;
        revenue = r;
        precision = pr;
        status = s;
        providerStatus = ps;
        networkStatus = ns;
        url = u;
    }
}
