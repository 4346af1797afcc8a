/*
 * Converts a floor-to-Boolean map into a list of pairs, one per entry, in the map's iteration
 * order.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.Floor
import io.reactivex.functions.Function

internal object EntryPairMapper : Function<Map<@JvmSuppressWildcards Floor, Boolean>, List<Pair<Floor, Boolean>>> {
    override fun apply(it: Map<Floor, Boolean>): List<Pair<Floor, Boolean>> = it.entries.map { it.toPair() }
}
