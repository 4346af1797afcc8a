package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

/**
 * Callback interface that is used to receive a {@link DirectionsRoute} when calculating a route.
 * <p>
 * When implemented, the onRouteResult method of this callback interface gets
 * called when the route request finishes
 */
public interface RouteResultCallback {
    /**
     * This method gets called when calculation of the route has finished.
     *
     * @param route  The calculated {@link DirectionsRoute}.
     * @param status The resulting error status.
     */
    void onRouteResult(DirectionsRoute route, SdkError status);
}
