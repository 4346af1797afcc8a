/*
 * Keeps only buildings whose config has show_outline set, in their original order.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.NextBuilding
import io.reactivex.functions.Function

internal object OutlinedBuildingsFilter : Function<List<NextBuilding>, List<NextBuilding>> {
    override fun apply(it: List<NextBuilding>) = it.filter { it.config.show_outline }
}
