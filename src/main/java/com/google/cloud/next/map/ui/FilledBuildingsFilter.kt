/*
 * Keeps only buildings showing both fill and outline whose outline is not hidden on campus view,
 * in input order.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.NextBuilding
import io.reactivex.functions.Function

internal object FilledBuildingsFilter : Function<List<NextBuilding>, List<NextBuilding>> {
    override fun apply(it: List<NextBuilding>) = it.filter {
        it.config.show_fill && it.config.show_outline && !it.config.hide_outline_on_campus_view
    }
}
