/*
 * Applies a banner's pending state at a given time. State 8 only restarts the state timer and
 * preloading; state 5 with a queued creative destroys the current one, attaches the head of the
 * queue in the same parent with the old layout params resized, shows its bid, then restarts timing
 * and preloading.
 */
package com.evrovel.sdk;

import android.view.View;
import android.view.ViewGroup;

public final class BannerStateUpdater implements Runnable {
    public final NBanner banner;
    public final long time;

    @Override
    public final void run() {
        if (banner._nextBannerState == 8) {
            banner._stateStart = time;
            banner._hiddenDuration = 0;
            banner.StartPreloadingNext();
        }

        // The size check keeps get(0) from throwing when nothing is queued; in that case state 5
        // does nothing.
        if (banner._nextBannerState == 5 && banner._creatives.size() != 0) {
            banner._bid = banner._nextBannerBid;
            View current = banner.GetView();
            ViewGroup parent = (ViewGroup) current.getParent();

            // Params are read before destroy so the new view reuses the old slot's settings.
            ViewGroup.LayoutParams params = current.getLayoutParams();

            banner._creative.destroy();
            banner._creative = banner._creatives.get(0);
            banner._creatives.remove(0);

            View newView = banner.GetView();
            params.width = banner._creative.width;
            params.height = banner._creative.height;
            parent.addView(newView, params);

            if (banner._creative instanceof HtmlCreative) {
                ((HtmlCreative)banner._creative).renderer.onAttached();
            }

            banner.ShowBid(banner._bid);
            banner._stateStart = time;
            banner._hiddenDuration = 0;
            
            banner.StartPreloadingNext();
        }
    }

    public BannerStateUpdater(NBanner b, long t) {
        banner = b;
        time = t;
    }
}
