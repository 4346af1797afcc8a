package com.google.cloud.next.appbar;

import com.google.cloud.next.screens.Tab;

/**
 * Maps {@link Tab} constants to the case labels of a switch.
 */
public final class TabSwitchMap {
    /**
     * Indexed by Tab ordinal. Tabs not listed stay 0, which is outside the labels 1–4.
     */
    public static final int[] $SwitchMap$com$google$cloud$next$ui$Tab = new int[Tab.values().length];

    static {
        $SwitchMap$com$google$cloud$next$ui$Tab[Tab.SESSIONS.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$Tab[Tab.SPEAKERS.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$Tab[Tab.SPONSORS.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$Tab[Tab.FAQ.ordinal()] = 4;
    }
}
