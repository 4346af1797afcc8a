package com.google.cloud.next.di.map

import com.quadarix.mapssdk.PolygonGeometry
import com.quadarix.mapssdk.b2
import com.quadarix.mapssdk.l5
import com.quadarix.mapssdk.m2

data class NextBuilding(
    val mpBuilding: b2,
    val config: BuildingConfig,
    val buildingsPathsByFloor: Map<Int, PolygonGeometry>
) {
    /**
     * first() throws if the building has no floors.
     */
    private fun getLargestFloor(): m2 {
        return mpBuilding.floors.sortedWith(FloorAreaComparator()).first()
    }

    private fun getPath(): PolygonGeometry {
        // The configured value is a z-index. If no floor has it, the largest floor is used.
        return if (config.campus_overview_floor != null) {
            val floor = mpBuilding.getFloorByZIndex(config.campus_overview_floor.toInt())
                ?: getLargestFloor()
            floor.geometry
        } else {
            getLargestFloor().geometry
        }
    }

    /**
     * Computed once, on first access.
     */
    val campusOverviewFloor: PolygonGeometry by lazy { getPath() }

    // Orders floors by outline area, largest first.
    class FloorAreaComparator<T> : Comparator<T> {

        /**
         * Areas are taken right-then-left, which reverses the order so it sorts descending. For
         * example, areas 50 and 200 put 200 first.
         */
        override fun compare(left: T, right: T): Int {
            val area1 = l5.computeArea(
                (right as m2).outlineAsLatLngList?.flatten().orEmpty()
            )
            val area2 = l5.computeArea(
                (left as m2).outlineAsLatLngList?.flatten().orEmpty()
            )
            return compareValues(area1, area2)
        }
    }
}
