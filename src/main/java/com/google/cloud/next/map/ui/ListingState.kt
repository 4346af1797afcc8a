/*
 * Closed set of four singleton listing states: expanded, dismissed, and search view hidden or
 * shown.
 */
package com.google.cloud.next.map.ui

sealed class ListingState {
    object Expanded : ListingState()
    object Dismissed : ListingState()
    object HideSearchView : ListingState()
    object ShowSearchView : ListingState()
}
