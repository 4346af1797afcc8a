/*
 * Firestore-mapped suggested search; a missing order becomes Long.MAX_VALUE, which places it last
 * in any ascending sort.
 */
package com.google.cloud.next.di.map

import com.google.firebase.firestore.PropertyName

data class RecommendedSearch(
    @PropertyName("display_value") val display_value: String = "",
    @PropertyName("icon_url") val icon_url: String = "",
    @PropertyName("quadarix_id") val quadarix_id: String = "",
    @PropertyName("order") val order: Long = Long.MAX_VALUE,
    @PropertyName("search_category_aliases") val search_category_aliases: List<String> = emptyList(),
)
