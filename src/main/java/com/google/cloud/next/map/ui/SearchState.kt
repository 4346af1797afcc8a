/*
 * Closed set of search inputs: a recommended search, typed text that may be limited to exact
 * matches, or idle.
 */
package com.google.cloud.next.map.ui

sealed class SearchState {

    data class RecommendedSearch(val recommendedSearch: com.google.cloud.next.di.map.RecommendedSearch) : SearchState()

    data class UserSearch(
        val searchText: String,
        val exactMatchOnly: Boolean = false
    ) : SearchState()

    object IdleState : SearchState()
}
