package com.evrovel.sdk;

/**
 * Maps each Position ordinal to a case number from 1 to 3. Each NoSuchFieldError catch lets the
 * table still load if that constant is absent at run time.
 */
public abstract class BannerPositionMap {
    public static final int[] $SwitchMap$com$evrovel$sdk$NBanner$Position = new int[NBanner.Position.values().length];

    static {
        try {
            $SwitchMap$com$evrovel$sdk$NBanner$Position[NBanner.Position.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evrovel$sdk$NBanner$Position[NBanner.Position.TOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evrovel$sdk$NBanner$Position[NBanner.Position.BOTTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
