/*
 * Passes a map configuration only when its type is INTERACTIVE and it carries non-null map data.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import io.reactivex.functions.Predicate

internal object InteractiveMapFilter : Predicate<MapConfiguration> {
    override fun test(it: MapConfiguration) =
        it.mapType == MapConfiguration.MapType.INTERACTIVE && it.map != null
}
