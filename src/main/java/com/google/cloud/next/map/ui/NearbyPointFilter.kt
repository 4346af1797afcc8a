package com.google.cloud.next.map.ui

import com.google.android.gms.maps.model.LatLng
import com.quadarix.mapssdk.MapLocation
import com.quadarix.mapssdk.l5

internal class NearbyPointFilter(private val latLng: LatLng) : (MapLocation) -> Boolean {
    /**
     * Strict less-than, so a distance of exactly 5 is rejected.
     */
    override fun invoke(it: MapLocation) =
        l5.computeDistanceBetween(latLng, LatLng(it.point.lat, it.point.lng)) < 5
}
