/*
 * Orders map locations by name using natural string comparison.
 */
package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.MapLocation

class NameComparator : Comparator<MapLocation> {
    override fun compare(o1: MapLocation, o2: MapLocation) = compareValues(o1.name, o2.name)

}
