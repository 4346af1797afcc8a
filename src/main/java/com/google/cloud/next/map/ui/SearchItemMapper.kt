/*
 * Converts a map location into a search suggestion built from its name and id.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.appbar.SearchSuggestion
import com.quadarix.mapssdk.MapLocation

internal object SearchItemMapper : (MapLocation) -> SearchSuggestion {
    override fun invoke(it: MapLocation) =
        SearchSuggestion(it.name, it.id)
}
