/*
 * Finds the first recommended search, in list order, whose quadarix_id or any alias matches a
 * category ignoring case, else null.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.RecommendedSearch

internal class CategoryMatchFinder(private val recommendedSearchList: List<RecommendedSearch>) : (String) -> RecommendedSearch? {
    override fun invoke(category: String) =
        recommendedSearchList.find {
            it.quadarix_id.equals(category, ignoreCase = true)
                    || it.search_category_aliases.asSequence().map(LowercaseMapper).contains(category.toLowerCase())
        }

}
