package com.google.cloud.next.map.ui

import c.a.c.a.j_2
import com.google.cloud.next.di.map.MapConfiguration
import e.d.v.l_2

/**
 * Same test as PresentMapConfigFilter: passes only when b() returns true.
 */
internal object PresentOptionalFilter : l_2<j_2<MapConfiguration>> {
    override fun test(it: j_2<MapConfiguration>) = it.b()
}
