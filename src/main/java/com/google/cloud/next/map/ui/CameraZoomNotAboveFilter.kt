package com.google.cloud.next.map.ui

import com.google.common.base.Optional
import com.google.android.gms.maps.model.CameraPosition
import io.reactivex.functions.Function

internal object CameraZoomNotAboveFilter : Function<Pair<Optional<CameraPosition>, Optional<CameraPosition>>, Boolean> {
    /**
     * False if either isPresent() fails, checked before get(); otherwise true when current zoom is at or
     * below the default.
     */
    override fun apply(it: Pair<Optional<CameraPosition>, Optional<CameraPosition>>) = it.first.let { cameraPosition ->
        it.second.let { defaultCameraPosition ->
            cameraPosition.isPresent()
                    && defaultCameraPosition.isPresent()
                    && cameraPosition.get().zoom <= defaultCameraPosition.get().zoom
        }
    }
}
