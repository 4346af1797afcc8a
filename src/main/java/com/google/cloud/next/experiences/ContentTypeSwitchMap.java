package com.google.cloud.next.experiences;

import com.google.cloud.next.ui.experiences.adapter.ComponentType;

/**
 * Maps ComponentType ordinals to case numbers 1 to 6 for switch dispatch. For example, the
 * TEXT_TYPE slot holds 4. Both arrays carry identical mappings.
 */
public final class ContentTypeSwitchMap {
    /**
     * Sized from values(), so every constant has a slot. Constants not listed below keep the
     * default 0 and match no numbered case.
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
        // This final field has no initializer, so it must be assigned exactly once in this block
        // before it is filled.
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$ = new int[ComponentType.values().length];
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.HEADER_TYPE.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.IMAGE_TYPE.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.HEADLINE_TYPE.ordinal()] = 3;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.TEXT_TYPE.ordinal()] = 4;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.SUBTITLE_TYPE.ordinal()] = 5;
        $SwitchMap$com$google$cloud$next$ui$experiences$adapter$ComponentType$[ComponentType.BUTTON_TYPE.ordinal()] = 6;
    }
}
