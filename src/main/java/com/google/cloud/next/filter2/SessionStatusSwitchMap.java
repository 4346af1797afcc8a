package com.google.cloud.next.filter2;

import com.google.cloud.next.feature.sessions.filter.SessionFilter;

/**
 * Enum switch map for {@link SessionFilter.Type} values.
 */
public final class SessionStatusSwitchMap {
    /**
     * Sized to all constants; any type not set below keeps 0, distinct from the 1 to 3 used here.
     */
    public static final int[] sSwitchMap = new int[SessionFilter.Type.values().length];

    static {
        sSwitchMap[SessionFilter.Type.BOOKMARKED.ordinal()] = 1;
        sSwitchMap[SessionFilter.Type.STILL_AVAILABLE.ordinal()] = 2;
        sSwitchMap[SessionFilter.Type.HAS_VIDEO.ordinal()] = 3;
    }
}
