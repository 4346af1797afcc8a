package com.google.cloud.next.di.map

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.PropertyName

/**
 * Geographical coordinate, can be converted to [LatLng] using [toLatLng]
 */
data class Coordinate(
    @PropertyName("lat")
    val lat: Double = 0.toDouble(),
    @PropertyName("long")
    val long_: Double = 0.toDouble()
) {
    /**
     * LatLng clamps latitude to [-90, 90] and wraps longitude, so out-of-range values are altered.
     */
    fun toLatLng(): LatLng {
        return LatLng(lat, long_)
    }
}
