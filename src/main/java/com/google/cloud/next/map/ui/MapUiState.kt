package com.google.cloud.next.map.ui

/**
 * Closed set of objects, so when expressions over it are exhaustive without an else branch.
 */
sealed class MapUiState {
    object Idle : MapUiState()
    object Ready : MapUiState()
    object Failed : MapUiState()
}
