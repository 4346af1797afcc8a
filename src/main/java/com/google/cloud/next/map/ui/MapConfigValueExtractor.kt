package com.google.cloud.next.map.ui

import c.a.c.a.j_2
import com.google.cloud.next.di.map.MapConfiguration

internal object MapConfigValueExtractor : e.d.v.j_2<j_2<MapConfiguration>, MapConfiguration> {
    /**
     * Hands the input straight to a(); same body as MapConfigExtractor.
     */
    override fun apply(it: j_2<MapConfiguration>) = it.a()
}
