package com.google.cloud.next.ui.common.secondary;

import com.google.cloud.next.appbar.Navigator;

/**
 * Enum switch map for {@link Navigator.Destination} values.
 */
public final class SecondaryNavItemSwitchMap {
    /**
     * Values 1 to 19 follow the order of the assignments below, not the enum's declaration order,
     * and any Destination not listed stays 0. These numbers are independent of
     * PrimaryNavItemSwitchMap: MAP is 2 there and 6 here.
     */
    public static final int[] sSwitchMap = new int[Navigator.Destination.values().length];

    static {
        sSwitchMap[Navigator.Destination.ABOUT_APP.ordinal()] = 1;
        sSwitchMap[Navigator.Destination.CONNECT_ADD_CONNECTION.ordinal()] = 2;
        sSwitchMap[Navigator.Destination.CONNECT_CONTACTS.ordinal()] = 3;
        sSwitchMap[Navigator.Destination.EXPERIENCES.ordinal()] = 4;
        sSwitchMap[Navigator.Destination.FAQ.ordinal()] = 5;
        sSwitchMap[Navigator.Destination.MAP.ordinal()] = 6;
        sSwitchMap[Navigator.Destination.MY_SCHEDULE.ordinal()] = 7;
        sSwitchMap[Navigator.Destination.NEWS_FEED.ordinal()] = 8;
        sSwitchMap[Navigator.Destination.NOTIFICATIONS_FEED.ordinal()] = 9;
        sSwitchMap[Navigator.Destination.OFFICE_HOURS.ordinal()] = 10;
        sSwitchMap[Navigator.Destination.OPEN_SOURCE_LIBRARIES.ordinal()] = 11;
        sSwitchMap[Navigator.Destination.PROFILE.ordinal()] = 12;
        sSwitchMap[Navigator.Destination.PURCHASE.ordinal()] = 13;
        sSwitchMap[Navigator.Destination.SESSION_CHECKIN.ordinal()] = 14;
        sSwitchMap[Navigator.Destination.SESSIONS.ordinal()] = 15;
        sSwitchMap[Navigator.Destination.SESSION_SURVEY.ordinal()] = 16;
        sSwitchMap[Navigator.Destination.SETTINGS.ordinal()] = 17;
        sSwitchMap[Navigator.Destination.SPEAKERS.ordinal()] = 18;
        sSwitchMap[Navigator.Destination.SPONSORS.ordinal()] = 19;
    }
}
