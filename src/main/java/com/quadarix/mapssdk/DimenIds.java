/*
 * Exposes one dimension resource id as a public static field copied from R, so callers need not
 * refer to R.
 */
package com.quadarix.mapssdk;

/**
 * Wrapper for the {@code R.dimen.xxx} references.
 */
public final class DimenIds {
    
    /**
     * Private so the class is never instantiated and serves only as a holder of constants.
     */
    private DimenIds() {
    }

    public static final int misdk_camera_animate_bbox_padding = R.dimen.misdk_camera_animate_bbox_padding;
}
