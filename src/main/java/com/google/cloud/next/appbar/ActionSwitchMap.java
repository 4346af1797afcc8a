package com.google.cloud.next.appbar;

/**
 * Maps {@link Navigation.Action} constants to the case labels of a switch.
 */
public final class ActionSwitchMap {
    /**
     * Indexed by Navigation.Action ordinal. UNKNOWN is given label 1, so only constants left out
     * of this map get 0.
     */
    public static final int[] $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Action = new int[Navigation.Action.values().length];

    static {
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Action[Navigation.Action.UNKNOWN.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Action[Navigation.Action.PURCHASE.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Action[Navigation.Action.SESSION_CHECKIN.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$screens$Navigation$Action[Navigation.Action.SESSION_SURVEY.ordinal()] = 4;
    }
}
