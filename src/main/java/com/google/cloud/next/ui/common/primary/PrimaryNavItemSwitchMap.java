package com.google.cloud.next.ui.common.primary;

import com.google.cloud.next.appbar.Navigator;

/**
 * Enum switch map for {@link Navigator.Destination} values.
 */
public final class PrimaryNavItemSwitchMap {
    /**
     * One slot per Destination ordinal; the nine listed get 1 to 9 and every other destination
     * stays 0. Ordinals are read when the class initializes, so the enum's declaration order does
     * not affect these values.
     */
    public static final int[] sSwitchMap = new int[Navigator.Destination.values().length];

    static {
        sSwitchMap[Navigator.Destination.AUTHENTICATE.ordinal()] = 1;
        sSwitchMap[Navigator.Destination.MAP.ordinal()] = 2;
        sSwitchMap[Navigator.Destination.MY_SCHEDULE.ordinal()] = 3;
        sSwitchMap[Navigator.Destination.NEWS_FEED.ordinal()] = 4;
        sSwitchMap[Navigator.Destination.NOTIFICATIONS_FEED.ordinal()] = 5;
        sSwitchMap[Navigator.Destination.OPEN_SOURCE_LIBRARIES.ordinal()] = 6;
        sSwitchMap[Navigator.Destination.PROFILE.ordinal()] = 7;
        sSwitchMap[Navigator.Destination.SESSION_CHECKIN.ordinal()] = 8;
        sSwitchMap[Navigator.Destination.SESSIONS.ordinal()] = 9;
    }
}
