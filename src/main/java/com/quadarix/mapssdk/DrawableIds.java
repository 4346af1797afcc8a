/*
 * Republishes four drawable resource ids from R as public static fields of the same names, so
 * outside code can reach them through this class alone.
 */
package com.quadarix.mapssdk;

/**
 * Wrapper for the {@code R.drawable.xxx} references.
 */
public final class DrawableIds {
    
    /**
     * Private so the class is never instantiated and serves only as a holder of constants.
     */
    private DrawableIds() {
    }

    public static final int misdk_blueGray = R.drawable.misdk_blueGray;
    public static final int misdk_floorselector_background_btn_default = R.drawable.misdk_floorselector_background_btn_default;
    public static final int misdk_floorselector_background_btn_selected = R.drawable.misdk_floorselector_background_btn_selected;
    public static final int misdk_grey = R.drawable.misdk_grey;
}
