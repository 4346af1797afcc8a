package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.z2

sealed class MapSearchState {
    data class SearchResults(val locations: List<z2>, val fitToBounds: Boolean) : MapSearchState()
    object Empty : MapSearchState()

    /**
     * Empty yields an empty list, so callers can read locations without checking which state they
     * have.
     */
    fun locationsOrEmpty(): List<z2> {
        return when (this) {
            is MapSearchState.SearchResults -> this.locations
            is MapSearchState.Empty -> emptyList()
        }
    }

}
