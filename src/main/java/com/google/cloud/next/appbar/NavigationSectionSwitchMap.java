package com.google.cloud.next.appbar;

/**
 * Maps {@link Navigation.Section} constants to the case labels of a switch.
 */
public final class NavigationSectionSwitchMap {
    /**
     * Indexed by Navigation.Section ordinal and sized from values(). Sections not listed keep 0,
     * so they match none of the labels 1–11.
     */
    public static final int[] $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section = new int[Navigation.Section.values().length];

    static {
        // The labels are only case numbers. They need not follow the enum's declaration order, but
        // each listed section needs a distinct value.
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.MAP.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.MY_SCHEDULE.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.NEWS_FEED.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.OFFICE_HOURS.ordinal()] = 4;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.PURCHASE.ordinal()] = 5;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.SESSION.ordinal()] = 6;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.SPEAKER.ordinal()] = 7;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.SPONSOR.ordinal()] = 8;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.SESSION_SURVEY.ordinal()] = 9;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.CONTACT.ordinal()] = 10;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Section[Navigation.Section.SESSION_CHECKIN.ordinal()] = 11;
    }
}
