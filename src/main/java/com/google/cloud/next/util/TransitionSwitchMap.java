package com.google.cloud.next.util;

import com.google.cloud.next.appbar.Navigator;

/**
 * Maps {@link Navigator.TransitionType} constants to the case labels of a switch.
 */
public final class TransitionSwitchMap {
    /**
     * Indexed by Navigator.TransitionType ordinal and sized by values(), so new constants fit. Any constant
     * not set below keeps 0, which is none of the labels 1–6.
     */
    public static final int[] $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type = new int[Navigator.TransitionType.values().length];

    static {
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Navigator.TransitionType.OPEN.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Navigator.TransitionType.PUSH.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Navigator.TransitionType.PUSH_STAY.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Navigator.TransitionType.MODAL.ordinal()] = 4;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Navigator.TransitionType.FALL_AWAY.ordinal()] = 5;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Navigator.TransitionType.NONE.ordinal()] = 6;
    }
}
