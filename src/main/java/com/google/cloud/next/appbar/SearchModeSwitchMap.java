package com.google.cloud.next.appbar;

/**
 * Maps {@link AppBar.Mode} constants to the case labels of a switch.
 */
public final class SearchModeSwitchMap {
    /**
     * Indexed by AppBar.Mode ordinal. Modes not set below stay 0, outside the labels 1–3.
     */
    public static final int[] $SwitchMap$com$google$cloud$next$ui$screens$AppBar$Mode = new int[AppBar.Mode.values().length];

    static {
        $SwitchMap$com$google$cloud$next$ui$screens$AppBar$Mode[AppBar.Mode.TITLE.ordinal()] = 1;
        $SwitchMap$com$google$cloud$next$ui$screens$AppBar$Mode[AppBar.Mode.SEARCHABLE.ordinal()] = 2;
        $SwitchMap$com$google$cloud$next$ui$screens$AppBar$Mode[AppBar.Mode.SEARCH.ordinal()] = 3;
    }
}
