/*
 * Keeps only buildings whose config has show_marker set, preserving input order; an empty list
 * stays empty.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.NextBuilding
import io.reactivex.functions.Function

internal object MarkerBuildingsFilter : Function<List<NextBuilding>, List<NextBuilding>> {
    override fun apply(it: List<NextBuilding>) =
        it.filter { it.config.show_marker }
}
