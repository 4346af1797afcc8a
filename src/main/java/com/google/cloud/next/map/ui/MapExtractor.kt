package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.di.map.MapData
import e.d.v.j_2

internal object MapExtractor : j_2<MapConfiguration, MapData?> {
    /**
     * Passes map through unchanged and still nullable; null is not filtered here.
     */
    override fun apply(it: MapConfiguration) = it.map
}
