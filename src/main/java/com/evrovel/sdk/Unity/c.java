package com.evrovel.sdk.Unity;

import com.evrovel.sdk.NAd;
import com.evrovel.sdk.NRewarded;

class c extends a implements NRewarded.Listener {
    c(UnityWrapper w) {
        super(w);
    }

    @Override
    public void OnReward(NAd ad) {
        wrapper._callbackInterface.IOnReward(ad._id);
    }
}
