package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.NextBuilding
import e.d.v.j_2

internal object OutlinedBuildingsFilter : j_2<List<NextBuilding>, List<NextBuilding>> {
    /**
     * Keeps only show_outline buildings in their original order; empty input gives an empty list.
     */
    override fun apply(it: List<NextBuilding>) = it.filter { it.config.show_outline }
}
