/*
 * A placement's ad type as the init answer gives it. FromInt maps codes 1 to 3 and returns null
 * for any other code.
 */
package com.evrovel.sdk;

public final class Placement {
    public enum Types {
        Banner(1),
        Interstitial(2),
        Rewarded(3);

        public final int _code;

        Types(int code) {
            _code = code;
        }

        public static Types FromInt(int code) {
            for (Types type : values()) {
                if (type._code == code) {
                    return type;
                }
            }
            return null;
        }
    }

    public Types _type;
}
