package com.google.cloud.next.map.ui

import e.d.v.j_2

internal object NonEmptyResultFilter : j_2<MapSearchState, Boolean> {
    /**
     * True when the state holds at least one location; same as NonEmptyListFilter.
     */
    override fun apply(state: MapSearchState) =
        state.locations.isNotEmpty()

}
