/*
 * Compares recommended searches by their order value, smaller values sorting first.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.RecommendedSearch

class RecommendedSearchOrderComparator : Comparator<RecommendedSearch> {
    override fun compare(o1: RecommendedSearch, o2: RecommendedSearch) =
        compareValues(o1.order, o2.order)

}
