/*
 * Orders recommended searches ascending by order; RecommendedSearchesExtractor sorts with it.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.RecommendedSearch

class RecommendedOrderComparator : Comparator<RecommendedSearch> {
    override fun compare(o1: RecommendedSearch, o2: RecommendedSearch) =
        compareValues(o1.order, o2.order)

}
