package com.google.cloud.next.map.ui

/**
 * No state carries data, so each is a single shared object.
 */
sealed class ListingState {
    object EmptyState : ListingState()
    object LoadingState : ListingState()
    object ErrorState : ListingState()
    object ContentState : ListingState()
}
