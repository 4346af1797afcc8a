package com.google.cloud.next.map.ui

import c.a.c.a.j_2
import com.google.android.gms.maps.model.CameraPosition

internal object CameraZoomChangeFilter : e.d.v.j_2<Pair<j_2<CameraPosition>, j_2<CameraPosition>>, Boolean> {
    /**
     * Both b() checks run first and && short-circuits, so a() is read only after both pass; zooms
     * must differ exactly.
     */
    override fun apply(it: Pair<j_2<CameraPosition>, j_2<CameraPosition>>) = it.first.let { cameraPosition ->
        it.second.let { defaultCameraPosition ->
            cameraPosition.b()
                    && defaultCameraPosition.b()
                    && cameraPosition.a().zoom != defaultCameraPosition.a().zoom
        }
    }
}
