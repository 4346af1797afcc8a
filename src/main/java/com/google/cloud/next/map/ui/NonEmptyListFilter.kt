package com.google.cloud.next.map.ui

import e.d.v.j_2

internal object NonEmptyListFilter : j_2<MapSearchState, Boolean> {
    /**
     * True when the state holds at least one location; same as NonEmptyResultFilter.
     */
    override fun apply(state: MapSearchState) =
        state.locations.isNotEmpty()

}
