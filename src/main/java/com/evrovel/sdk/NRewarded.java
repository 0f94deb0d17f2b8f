/*
 * Rewarded ad whose listener must implement Listener, because TryReward casts to it.
 */
package com.evrovel.sdk;

import android.app.Activity;

public class NRewarded extends NAd {
    public interface Listener extends AdListener {
        void OnReward(NAd ad);
    }

    public boolean _rewarded;

    public NRewarded(String id) {
        super(id);
    }

    @Override
    public void Show(Activity activity) {
        // Reset on each Show, so the flag blocks a second reward only within one show.
        _rewarded = false;
        super.Show(activity);
    }

    /**
     * The reward reaches the listener once a show.
     */
    public void TryReward() {
        if (!_rewarded) {
            _rewarded = true;
            ((Listener) _listener).OnReward(this);
        }
    }
}
