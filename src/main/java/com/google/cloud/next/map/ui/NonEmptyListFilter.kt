/*
 * True when the search state yields at least one location via locationsOrEmpty.
 */
package com.google.cloud.next.map.ui

import io.reactivex.functions.Function

internal object NonEmptyListFilter : Function<MapSearchState, Boolean> {
    override fun apply(state: MapSearchState) =
        state.locationsOrEmpty().isNotEmpty()

}
