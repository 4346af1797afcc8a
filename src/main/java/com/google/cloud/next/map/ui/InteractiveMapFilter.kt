package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import e.d.v.l_2

internal object InteractiveMapFilter : l_2<MapConfiguration> {
    /**
     * Interactive configurations without map data are rejected; same test as
     * InteractiveMapPresenceFilter.
     */
    override fun test(it: MapConfiguration) =
        it.mapType == MapConfiguration.MapType.INTERACTIVE && it.map != null
}
