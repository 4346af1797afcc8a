package com.google.cloud.next.map.ui

import c.a.c.a.j_2
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.di.map.RecommendedSearch

internal object RecommendedSearchesExtractor : e.d.v.j_2<j_2<MapConfiguration>, List<RecommendedSearch>> {
    override fun apply(mapConfig: j_2<MapConfiguration>) =
        mapConfig.c()?.recommended_searches?.sortedWith(RecommendedOrderComparator())
            ?: emptyList()

}
