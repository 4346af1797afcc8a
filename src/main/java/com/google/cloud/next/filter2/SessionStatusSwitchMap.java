/*
 * Maps each ShowOnlyOption ordinal to a small case number, so a switch can branch on it by array
 * lookup.
 */
package com.google.cloud.next.filter2;

import com.google.cloud.next.filter.FilterData;

/**
 * Enum switch map for {@link FilterData.ShowOnlyOption} values.
 */
public final class SessionStatusSwitchMap {
    /**
     * Sized by the enum's constant count; any constant not set below keeps the default value 0.
     */
    public static final int[] sSwitchMap = new int[FilterData.ShowOnlyOption.values().length];

    static {
        sSwitchMap[FilterData.ShowOnlyOption.BOOKMARKED.ordinal()] = 1;
        sSwitchMap[FilterData.ShowOnlyOption.STILL_AVAILABLE.ordinal()] = 2;
        sSwitchMap[FilterData.ShowOnlyOption.HAS_VIDEO.ordinal()] = 3;
    }
}
