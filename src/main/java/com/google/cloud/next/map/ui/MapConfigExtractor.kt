package com.google.cloud.next.map.ui

import c.a.c.a.j_2
import com.google.cloud.next.di.map.MapConfiguration

internal object MapConfigExtractor : e.d.v.j_2<j_2<MapConfiguration>, MapConfiguration> {
    /**
     * Hands the input to a() unchanged; same body as MapConfigValueExtractor.
     */
    override fun apply(it: j_2<MapConfiguration>) = it.a()
}
