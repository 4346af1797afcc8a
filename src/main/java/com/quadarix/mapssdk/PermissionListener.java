package com.quadarix.mapssdk;

/**
 * Callbacks for the outcome of location permission and GPS provider requests. Each method covers
 * one outcome.
 */
public interface PermissionListener {
    /**
     * Callback function that is triggered when either location permission
     * or the GPS provider is requested, but not enabled.
     */
    void onPermissionDenied();
    /**
     * Callback function that is triggered when either location permission
     * or the GPS provider is granted and enabled.
     */
    void onPermissionGranted();

    /**
     * Callback function that is triggered when a permission request reports an error.
     */
    void onPermissionRequestError();

    /**
     * The method is triggered when the GPS permission is set and the GPS service is enabled
     */
    void onGPSPermissionAndServiceEnabled();
}
