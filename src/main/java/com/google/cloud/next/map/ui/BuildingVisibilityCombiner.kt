/*
 * RxJava BiFunction that pairs a building list with a visibility flag and keys each building to
 * its LatLng coordinate and featured flag.
 */
package com.google.cloud.next.map.ui

import com.google.android.gms.maps.model.LatLng
import com.google.cloud.next.di.map.NextBuilding
import io.reactivex.functions.BiFunction

class BuildingVisibilityCombiner : BiFunction<List<NextBuilding>, Boolean, Map<NextBuilding, Pair<LatLng?, Boolean?>>> {
    override fun apply(buildings: List<NextBuilding>, visible: Boolean): Map<NextBuilding, Pair<LatLng?, Boolean?>> {
        return if (visible) {
            buildings.map { it to (it.config.coord.toLatLng() to it.config.featured) }.toMap()
        } else {
            // When hidden, no entries at all.
            emptyMap()
        }
    }
}
