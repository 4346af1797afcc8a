/*
 * Holds a camera target and zoom read from Firestore and builds a map CameraPosition from them.
 */
package com.google.cloud.next.di.map

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.PropertyName

/**
 * See [CameraPosition]
 */
data class CameraPositionData(
    @PropertyName("lat")
    val lat: Double = 0.0,

    @PropertyName("long")
    val long_: Double = 0.0,

    @PropertyName("zoom")
    val zoom: Float = 0f
) {
    fun toCameraPosition(): CameraPosition {
        val builder = CameraPosition.Builder()
        // Missing fields default to 0.0, which targets latitude 0, longitude 0.
        builder.target(LatLng(lat, long_))
        // Bearing and tilt are not set.
        builder.zoom(zoom)
        return builder.build()
    }
}
