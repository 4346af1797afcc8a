package com.google.cloud.next.map.ui

import c.a.c.a.j_2
import com.google.cloud.next.di.map.MapConfiguration
import e.d.v.l_2

internal object PresentMapConfigFilter : l_2<j_2<MapConfiguration>> {

    /**
     * Passes only when b() returns true; same test as PresentOptionalFilter.
     */
    override fun test(it: j_2<MapConfiguration>) = it.b()
}
