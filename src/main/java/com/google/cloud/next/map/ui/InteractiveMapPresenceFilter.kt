/*
 * Predicate accepting configurations of INTERACTIVE type that also hold map data; anything else is
 * filtered out.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import io.reactivex.functions.Predicate

internal object InteractiveMapPresenceFilter : Predicate<MapConfiguration> {
    override fun test(it: MapConfiguration) =
        it.mapType == MapConfiguration.MapType.INTERACTIVE && it.map != null
}
