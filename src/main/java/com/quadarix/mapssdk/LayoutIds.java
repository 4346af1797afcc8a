/*
 * Republishes two layout ids from R as public static fields; MIMapFloorSelector passes the
 * floor-selector button one to its adapter as the row layout.
 */
package com.quadarix.mapssdk;

/**
 * Wrapper for the {@code R.layout.xxx} references.
 */
public final class LayoutIds {
    
    /**
     * Private so the class is never instantiated and serves only as a holder of constants.
     */
    private LayoutIds() {
    }

    public static final int misdk_control_floor_selector_button = R.layout.misdk_control_floor_selector_button;
    public static final int misdk_control_watermark = R.layout.misdk_control_watermark;
}
