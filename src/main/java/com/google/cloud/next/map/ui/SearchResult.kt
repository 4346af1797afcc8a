/*
 * Closed set of search outcomes: a list of locations with a snapshot flag, one location's detail,
 * or nothing.
 */
package com.google.cloud.next.map.ui

sealed class SearchResult {

    data class SearchResultsList(
        val locations: List<DisplayLocation>,
        val shouldSnapshot: Boolean
    ) : SearchResult()

    data class LocationDetail(val location: DisplayLocation) : SearchResult()

    object EmptyResult : SearchResult()
}
