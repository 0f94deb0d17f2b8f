/*
 * Maps each NBanner.Position ordinal to a fixed case number from 1 to 3; a constant missing at run
 * time leaves its slot at 0 instead of failing class setup.
 */
package com.evrovel.sdk;

public abstract class BannerPositionMap {
    public static final int[] PositionCases = new int[NBanner.Position.values().length];

    static {
        try {
            PositionCases[NBanner.Position.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PositionCases[NBanner.Position.TOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PositionCases[NBanner.Position.BOTTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
