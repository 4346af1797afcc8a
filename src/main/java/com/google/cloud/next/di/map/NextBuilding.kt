/*
 * Pairs a maps SDK building with its configuration and picks the floor outline used for the campus
 * overview. The configured floor, looked up by z-index, is used when set and found. Otherwise the
 * floor with the largest outline area is used. The result is computed lazily, once.
 */
package com.google.cloud.next.di.map

import com.quadarix.mapssdk.Building
import com.quadarix.mapssdk.BuildingOverlay
import com.quadarix.mapssdk.GeoPolygon
import com.quadarix.mapssdk.SphericalArea

data class NextBuilding(
    val mpBuilding: Building,
    val config: BuildingConfig,
    val buildingsPathsByFloor: Map<Int, GeoPolygon>
) {
    private fun getLargestFloor(): BuildingOverlay {
        // first() throws if the building has no floors.
        return mpBuilding.floors.sortedWith(FloorAreaComparator()).first()
    }

    private fun getPath(): GeoPolygon {
        return if (config.campus_overview_floor != null) {
            val floor = mpBuilding.getFloorByZIndex(config.campus_overview_floor.toInt())
                ?: getLargestFloor()
            floor.geometry
        } else {
            getLargestFloor().geometry
        }
    }

    val campusOverviewFloor: GeoPolygon by lazy { getPath() }

    // Orders floors by outline area, largest first.
    class FloorAreaComparator<T> : Comparator<T> {

        /**
         * Left and right are swapped so larger areas sort first; a null outline is treated as an
         * empty point list.
         */
        override fun compare(left: T, right: T): Int {
            val area1 = SphericalArea.computeArea(
                (right as BuildingOverlay).outlineAsLatLngList?.flatten().orEmpty()
            )
            val area2 = SphericalArea.computeArea(
                (left as BuildingOverlay).outlineAsLatLngList?.flatten().orEmpty()
            )
            return compareValues(area1, area2)
        }
    }
}
