/*
 * Republishes one drawable id from R as a public static field under the same name.
 */
package com.quadarix.mapssdk;

/**
 * Wrapper for the {@code R.drawable.xxx} references.
 */
public final class IconIds {
    
    /**
     * Private so the class is never instantiated and serves only as a holder of constants.
     */
    private IconIds() {
    }

    public static final int misdk_ic_my_location = R.drawable.misdk_ic_my_location;
}
