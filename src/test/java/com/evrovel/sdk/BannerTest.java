/*
 * Drives the banner placement through UnityWrapper against the local ad server. The tests cover
 * placement at each position, hiding and reshowing without a refresh, auto-refresh swapping in a
 * new web view, and a failed refresh that retries on a timer. Each test starts with a fresh
 * plugin, so the banner is always the plugin's first ad.
 */
package com.evrovel.sdk;

import static com.evrovel.sdk.Example.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;

public class BannerTest extends SdkTest {
    static final String ID = "banner-1";

    NBanner CreateLoadAndShow(int position, boolean autoRefresh, float floorPrice) throws Exception {
        wrapper.CreateBanner(ID, position, autoRefresh);
        wrapper.Load(ID);
        Example.Await("IOnLoad " + ID + " 320 50");
        // The floor is set only after the first load, so it affects only the refresh bids. A floor
        // of 20 is above the server's ceiling of 10, so every later bid gets no fill.
        wrapper.SetFloorPrice(ID, floorPrice);
        wrapper.Show(ID);
        Example.Await("IOnShow " + ID);
        return (NBanner) EvrovelPlugin._instance._ads.get(0);
    }

    static int Gravity() {
        return ((FrameLayout.LayoutParams) Example.Ad().getLayoutParams()).gravity;
    }

    @Test
    public void aBannerShowsAtTheBottomHidesShowsAgainStaysAndCloses() throws Exception {
        // Position 2 gives bottom and centred; the other tests show that 1 gives top and centred,
        // and 0 gives no gravity.
        CreateLoadAndShow(2, false, 0);
        WebView view = Example.Ad();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity());
        AwaitRequest("/impression");
        wrapper.Hide(ID);
        Example.Wait(100);
        assertNull(Example.Ad());
        wrapper.Show(ID);
        // 31 s is past the roughly 30 s refresh seen in the other tests, yet with autoRefresh
        // false the same view stays and only the load's /bid went out.
        Example.Wait(31000);
        assertSame(view, Example.Ad());
        assertEquals(1, Count(requests, "/bid"));
        wrapper.Close(ID);
        Example.Wait(100);
        assertNull(Example.Ad());
        assertEquals("IOnClose " + ID, calls.get(calls.size() - 1));
    }

    @Test
    public void aRefreshSwapsInTheNextCreativeAfterTheShownTime() throws Exception {
        NBanner banner = CreateLoadAndShow(1, true, 0);
        WebView view = Example.Ad();
        // Waits until the banner's _nextBannerState reaches 5 before hiding.
        Example.Await(() -> banner._nextBannerState == 5);
        wrapper.Hide(ID);
        // Hidden time does not count toward a refresh: after 20 s hidden and 20 s shown the view
        // is unchanged, and 11 s more swaps it, which is about 30 s of shown time.
        Example.Wait(20000);
        wrapper.Show(ID);
        Example.Wait(20000);
        assertSame(view, Example.Ad());
        Example.Wait(11000);
        assertNotSame(view, Example.Ad());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity());
        assertEquals(2, Count(calls, "IOnShow " + ID));
        Example.Await(() -> Count(requests, "/impression") == 2);
    }

    @Test
    public void aFailedRefreshRestartsTheTimeAndTriesAgain() throws Exception {
        NBanner banner = CreateLoadAndShow(0, true, 20);
        WebView view = Example.Ad();
        // Bid 1 is the load. Bid 2 goes out without the clock moving and fails at floor 20. Each
        // failure then waits about 30 s: bid 3 comes after 30.1 s, none follows in the next 29 s,
        // and bid 4 arrives within 2 s after that.
        Example.Await(() -> banner._nextBannerState == 8);
        assertEquals(Gravity.NO_GRAVITY, Gravity());
        Example.Wait(30100);
        Example.Await(() -> Count(requests, "/bid") == 3 && banner._nextBannerState == 8);
        Example.Wait(29000);
        assertEquals(3, Count(requests, "/bid"));
        Example.Wait(2000);
        Example.Await(() -> Count(requests, "/bid") == 4);
        assertSame(view, Example.Ad());
    }
}
