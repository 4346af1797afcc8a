/*
 * Compares building overlays by the spherical area computed over their flattened outline points.
 */
package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.BuildingOverlay
import com.quadarix.mapssdk.SphericalArea

class FloorAreaComparator : Comparator<BuildingOverlay> {
    override fun compare(o1: BuildingOverlay, o2: BuildingOverlay): Int {
        // A null outline falls back to an empty point list instead of failing.
        val arg1 = o1.outlineAsLatLngList?.flatten() ?: emptyList()
        val arg2 = o2.outlineAsLatLngList?.flatten() ?: emptyList()
        // Floors with the larger outline area come first.
        return compareValues(SphericalArea.computeArea(arg2), SphericalArea.computeArea(arg1))
    }

}
