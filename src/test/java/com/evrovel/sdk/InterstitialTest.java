/*
 * Exercises the interstitial placement end to end. It covers bids carrying targeting settings,
 * load and show through RendererActivity, a close button gated by watch time, taps versus drags,
 * the page's bridge messages, the store banner's timing, and bid responses passed in directly.
 */
package com.evrovel.sdk;

import static com.evrovel.sdk.Example.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class InterstitialTest extends SdkTest {
    static final String ID = "interstitial-1";

    RendererActivity LoadAndShow() throws Exception {
        // Clears calls first, so Await and Count see only this show's lines.
        calls.clear();
        wrapper.Load(ID);
        Example.Await("IOnLoad " + ID);
        wrapper.Show(ID);
        Example.Await("(host) opens RendererActivity");
        return Example.renderer.get();
    }

    @Test
    public void bidCarriesTheSettingsAndAFloorAboveTheCeilingGetsNoFill() throws Exception {
        wrapper.SetContentRating("teen");
        wrapper.SetPublisherUserId("player-17");
        wrapper.Bid(ID);
        Example.Await("IOnBid");
        wrapper.SetFloorPrice(ID, 2.5f);
        wrapper.SetCustomParameter(ID, "level", "3");
        wrapper.Bid(ID);
        Example.Await(() -> Count(calls, "IOnBid") == 2);
        wrapper.SetFloorPrice(ID, 20);
        wrapper.Bid(ID);
        Example.Await(() -> Count(calls, "IOnBid") == 3);
        // The server bids 1 plus the floor, so floor 0 gives 1.0 and floor 2.5 gives 3.5. Floor 20
        // exceeds the ceiling of 10, so the server answers 204 and the bid arrives with price 0
        // and "NoFill: 204 ". Index 0 of calls is IOnReady.
        assertEquals("[IOnBid interstitial-1 1.0 null, IOnBid interstitial-1 3.5 null, IOnBid interstitial-1 0.0 NoFill: 204 ]",
                calls.subList(1, 4).toString());
        // Only the second bid has floor 2.5, so exactly one body carries all four settings, in
        // this order.
        assertEquals(1, Count(requests, "\"placement_id\":\"interstitial-1\",\"floor_price\":2.5,\"custom_parameters\":"
                + "{\"level\":\"3\"},\"content_rating\":\"teen\",\"publisher_user_id\":\"player-17\"}"));
    }

    @Test
    public void loadShowAndCloseOnceTheWatchTimeHasPassed() throws Exception {
        wrapper.Bid(ID);
        Example.Await("IOnBid");
        wrapper.Show(ID);
        // Showing after a bid but before a load fails with NotLoaded.
        Example.Await("IOnShowFail " + ID + " NotLoaded");
        // CansShow returns 0 or 1, and returns 0 for an unknown placement id too.
        assertEquals(0, wrapper.CansShow(ID));
        assertEquals(0, wrapper.CansShow("unknown"));
        wrapper.Load(ID);
        Example.Await("IOnLoad " + ID + " 320 480");
        assertEquals(1, wrapper.CansShow(ID));
        wrapper.Show(ID);
        Example.Await("(host) opens RendererActivity");
        RendererActivity renderer = Example.renderer.get();
        assertTrue(calls.contains("IOnShow " + ID));
        AwaitRequest("/impression");
        // Once shown, the ad is no longer showable.
        assertEquals(0, wrapper.CansShow(ID));
        // Focus is lost for 3 s and regained for 2.9 s. That is about 97% of the 3000 ms watch
        // time from the server, so the unfocused 3 s did not count. The button still shows
        // progress with no label, the click does nothing, and 200 ms later it reads X.
        Example.renderer.windowFocusChanged(false);
        Example.Wait(3000);
        Example.renderer.windowFocusChanged(true);
        Example.Wait(2900);
        renderer._close.performClick();
        assertEquals("", renderer._close.getText().toString());
        assertTrue(renderer._closeProgress.progress > 0.9f);
        Example.Wait(200);
        assertEquals("X", renderer._close.getText().toString());
        renderer._close.performClick();
        Example.Wait(100);
        // The second click closes the ad: IOnClose reaches Unity, and Host destroys the activity
        // and clears Example.renderer.
        assertTrue(calls.contains("IOnClose " + ID) && renderer.isDestroyed());
        assertNull(Example.renderer);
        LoadAndShow();
        // Close from the game side also ends a showing interstitial.
        wrapper.Close(ID);
        Example.Wait(100);
        assertTrue(calls.contains("IOnClose " + ID));
    }

    @Test
    public void aTapOrThePageOpensTheLinkAndADragDoesNot() throws Exception {
        LoadAndShow();
        // A 20 px move is a drag and opens nothing. A 4 px move is a tap and opens the bid's
        // click_url, which ends in /link.
        Example.Tap(20);
        Example.Tap(4);
        Example.Await("(host) opens " + url);
        assertTrue(calls.get(calls.size() - 1).endsWith("/link"));
        // "open" followed directly by a URL opens that URL, and it counts as a second click.
        Example.Js("openhttps://example.com/page");
        Example.Await("(host) opens https://example.com/page");
        assertEquals(2, Count(calls, "IOnClick " + ID));
        WebViewBridge page = (WebViewBridge) shadowOf(Example.Ad()).getJavascriptInterface("evrovel");
        // After the first unload closes the ad, the second unload and the later open are ignored,
        // leaving one IOnClose and two clicks.
        page.postMessage("unload");
        page.postMessage("unload");
        page.postMessage("openhttps://example.com/page");
        Example.Wait(100);
        assertEquals(1, Count(calls, "IOnClose " + ID));
        assertEquals(2, Count(calls, "IOnClick " + ID));
    }

    @Test
    public void storeBannerSlidesInClosesByItselfAndOpensItsLink() throws Exception {
        RendererActivity renderer = LoadAndShow();
        // The store banner appears between 1.9 s and 2.02 s after the show. It is still visible 3
        // s later, gone 4 s later, and does not come back within 5 s more.
        Example.Wait(1900);
        assertEquals(View.GONE, renderer._storeBanner.getVisibility());
        Example.Wait(120);
        assertEquals(View.VISIBLE, renderer._storeBanner.getVisibility());
        renderer._storeBanner.performClick();
        Example.Await("(host) opens " + url);
        assertTrue(calls.get(calls.size() - 1).endsWith("/store"));
        Example.Wait(3000);
        assertEquals(View.VISIBLE, renderer._storeBanner.getVisibility());
        Example.Wait(1000);
        assertEquals(View.GONE, renderer._storeBanner.getVisibility());
        Example.Wait(5000);
        assertEquals(View.GONE, renderer._storeBanner.getVisibility());
    }

    @Test
    public void anAutoClickBidMovesOnByItselfAndABadBidFails() throws Exception {
        // A bid without creatives fails the load as InvalidBid.
        wrapper.LoadWithBidResponse(ID, "{\"id\":\"b\",\"price\":1}");
        Example.Await("IOnLoadFail " + ID + " InvalidBid");
        String page = "{\"type\":\"html\",\"adm\":\"<p>%d</p>\",\"width\":300,\"height\":250}";
        // Two 300x250 pages, numbered 1 and 2, with auto_click and a 1000 ms watch time. The
        // renderer moves to creative 1 between 0.9 s and 1.1 s, then closes by itself within
        // another second.
        wrapper.LoadWithBidResponse(ID, "{\"id\":\"b\",\"price\":1,\"auto_click\":true,\"min_watch_time_ms\":1000,"
                + "\"creatives\":[" + String.format(page, 1) + "," + String.format(page, 2) + "]}");
        Example.Await("IOnLoad " + ID + " 300 250");
        wrapper.Show(ID);
        Example.Await("(host) opens RendererActivity");
        RendererActivity renderer = Example.renderer.get();
        Example.Wait(900);
        assertEquals(0, renderer._creativeIndex);
        Example.Wait(200);
        assertEquals(1, renderer._creativeIndex);
        Example.Wait(1000);
        assertTrue(calls.contains("IOnClose " + ID));
    }
}
