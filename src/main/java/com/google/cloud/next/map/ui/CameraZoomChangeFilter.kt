package com.google.cloud.next.map.ui

import com.google.common.base.Optional
import com.google.android.gms.maps.model.CameraPosition
import io.reactivex.functions.Function

internal object CameraZoomChangeFilter : Function<Pair<Optional<CameraPosition>, Optional<CameraPosition>>, Boolean> {
    /**
     * Both isPresent() checks run first and && short-circuits, so get() is read only after both pass; zooms
     * must differ exactly.
     */
    override fun apply(it: Pair<Optional<CameraPosition>, Optional<CameraPosition>>) = it.first.let { cameraPosition ->
        it.second.let { defaultCameraPosition ->
            cameraPosition.isPresent()
                    && defaultCameraPosition.isPresent()
                    && cameraPosition.get().zoom != defaultCameraPosition.get().zoom
        }
    }
}
