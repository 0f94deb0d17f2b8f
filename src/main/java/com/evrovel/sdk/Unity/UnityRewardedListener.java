/*
 * UnityAdListener plus NRewarded.Listener's OnReward, which reaches Unity as IOnReward with the
 * ad's placement id.
 */
package com.evrovel.sdk.Unity;

import com.evrovel.sdk.NAd;
import com.evrovel.sdk.NRewarded;

class UnityRewardedListener extends UnityAdListener implements NRewarded.Listener {
    UnityRewardedListener(UnityWrapper w) {
        super(w);
    }

    @Override
    public void OnReward(NAd ad) {
        wrapper._callbackInterface.IOnReward(ad._id);
    }
}
