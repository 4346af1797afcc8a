/*
 * Turns an optional map configuration into its recommended searches sorted by order, or an empty
 * list when the configuration or list is absent.
 */
package com.google.cloud.next.map.ui

import com.google.common.base.Optional
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.di.map.RecommendedSearch
import io.reactivex.functions.Function

internal object RecommendedSearchesExtractor : Function<Optional<MapConfiguration>, List<RecommendedSearch>> {
    override fun apply(mapConfig: Optional<MapConfiguration>) =
        mapConfig.orNull()?.recommended_searches?.sortedWith(RecommendedOrderComparator())
            ?: emptyList()

}
