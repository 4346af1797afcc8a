/*
 * Models map search output as either found locations with a fit-to-bounds flag, or Empty.
 */
package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.MapLocation

sealed class MapSearchState {
    data class SearchResults(val locations: List<MapLocation>, val fitToBounds: Boolean) : MapSearchState()
    object Empty : MapSearchState()

    /**
     * Empty maps to an empty list, so callers need no type check.
     */
    fun locationsOrEmpty(): List<MapLocation> {
        return when (this) {
            is MapSearchState.SearchResults -> this.locations
            is MapSearchState.Empty -> emptyList()
        }
    }

}
