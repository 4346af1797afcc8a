package com.google.cloud.next.map.ui

import com.google.cloud.next.appbar.SearchSuggestion
import com.quadarix.mapssdk.z2

internal object SearchItemMapper : (z2) -> SearchSuggestion {
    /**
     * name and id are passed by position; swapping them would mix the two fields.
     */
    override fun invoke(it: z2) =
        SearchSuggestion(it.name, it.id)
}
