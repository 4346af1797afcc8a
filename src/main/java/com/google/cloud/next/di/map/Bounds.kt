/*
 * Holds a rectangle's northeast and southwest corners as Firestore fields and converts them to map
 * bounds.
 */
package com.google.cloud.next.di.map

import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.firestore.PropertyName

/**
 * Bounding box for a rectangular area, see [LatLngBounds].
 */
data class Bounds(
    @PropertyName("ne_coord") val ne_coord: Coordinate = Coordinate(),
    @PropertyName("sw_coord") val sw_coord: Coordinate = Coordinate()
) {
    /**
     * LatLngBounds takes southwest before northeast.
     */
    fun toLatLngBounds() = LatLngBounds(sw_coord.toLatLng(), ne_coord.toLatLng())
}
