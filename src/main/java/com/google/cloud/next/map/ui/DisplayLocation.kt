package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.NextBuilding
import com.quadarix.mapssdk.MapLocation

/**
 * A simple container class that holds a map location and an optional [NextBuilding]
 */
data class DisplayLocation(val location: MapLocation, val nextBuilding: NextBuilding?)
