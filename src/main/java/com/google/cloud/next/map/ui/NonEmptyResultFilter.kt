/*
 * Reports whether a search state's locationsOrEmpty list has any entries.
 */
package com.google.cloud.next.map.ui

import io.reactivex.functions.Function

internal object NonEmptyResultFilter : Function<MapSearchState, Boolean> {
    override fun apply(state: MapSearchState) =
        state.locationsOrEmpty().isNotEmpty()

}
