package com.google.cloud.next.experiences;

import com.google.cloud.next.ui.experiences.adapter.ComponentType;

/**
 * Maps each ComponentType ordinal to a case number 1 to 6. For example, the BUTTON_TYPE slot holds
 * 6. Both arrays hold the same values.
 */
public final class ComponentTypeSwitchMap {
    /**
     * Sized from values(), so no ordinal is out of range. Unlisted constants stay at 0 and fall
     * outside the numbered cases.
     */
    public static final int[] $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType = new int[ComponentType.values().length];
    public static final int[] $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$;

    static {
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType[ComponentType.HEADER_TYPE.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType[ComponentType.IMAGE_TYPE.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType[ComponentType.HEADLINE_TYPE.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType[ComponentType.TEXT_TYPE.ordinal()] = 4;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType[ComponentType.SUBTITLE_TYPE.ordinal()] = 5;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType[ComponentType.BUTTON_TYPE.ordinal()] = 6;
        // This final field lacks an initializer, so it must be assigned exactly once in this block
        // before its entries are set.
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$ = new int[ComponentType.values().length];
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.HEADER_TYPE.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.IMAGE_TYPE.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.HEADLINE_TYPE.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.TEXT_TYPE.ordinal()] = 4;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.SUBTITLE_TYPE.ordinal()] = 5;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.BUTTON_TYPE.ordinal()] = 6;
    }
}
