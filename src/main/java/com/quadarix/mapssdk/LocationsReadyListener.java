/*
 * Callback that receives a list of map locations together with an SdkError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

import java.util.List;

public interface LocationsReadyListener {
    void onLocationsReady(List<MapLocation> locations, SdkError error);
}
