package com.evrovel.sdk.Unity;

class b extends a {
    b(UnityWrapper w) {
        super(w);
    }
}
