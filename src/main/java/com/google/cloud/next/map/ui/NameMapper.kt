/*
 * Function mapping a map location to its name string.
 */
package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.MapLocation

internal object NameMapper : (MapLocation) -> String {
    override fun invoke(it: MapLocation) = it.name

}
