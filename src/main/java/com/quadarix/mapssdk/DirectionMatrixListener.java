/*
 * Callback interface that delivers a DistanceMatrixResponse together with an SdkError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

interface DirectionMatrixListener {

    void onOnDirectionMatrixResult(DistanceMatrixResponse relations, SdkError error);
}
