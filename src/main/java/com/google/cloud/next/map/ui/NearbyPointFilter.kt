/*
 * Tests whether a location's point lies under 5 distance units from a fixed LatLng.
 */
package com.google.cloud.next.map.ui

import com.google.android.gms.maps.model.LatLng
import com.quadarix.mapssdk.MapLocation
import com.quadarix.mapssdk.SphericalArea

internal class NearbyPointFilter(private val latLng: LatLng) : (MapLocation) -> Boolean {
    /**
     * Exactly 5 fails.
     */
    override fun invoke(it: MapLocation) =
        SphericalArea.computeDistanceBetween(latLng, LatLng(it.point.lat, it.point.lng)) < 5
}
