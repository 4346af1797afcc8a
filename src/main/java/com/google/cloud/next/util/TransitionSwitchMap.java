package com.google.cloud.next.util;

import com.google.cloud.next.ui.screens.Transition;

/**
 * Maps {@link Transition.Type} constants to the case labels of a switch.
 */
public final class TransitionSwitchMap {
    /**
     * Indexed by Transition.Type ordinal and sized by values(), so new constants fit. Any constant
     * not set below keeps 0, which is none of the labels 1–6.
     */
    public static final int[] $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type = new int[Transition.Type.values().length];

    static {
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Transition.Type.OPEN.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Transition.Type.PUSH.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Transition.Type.PUSH_STAY.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Transition.Type.MODAL.ordinal()] = 4;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Transition.Type.FALL_AWAY.ordinal()] = 5;
        $SwitchMap$com$google$cloud$next$ui$screens$Transition$Type[Transition.Type.NONE.ordinal()] = 6;
    }
}
