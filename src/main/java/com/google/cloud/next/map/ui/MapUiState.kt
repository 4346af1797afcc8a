/*
 * Three singleton states, none, map view and list view, emitted by
 * MapViewContract.observeToolbarState.
 */
package com.google.cloud.next.map.ui

sealed class MapUiState {
    object None : MapUiState()
    object MapView : MapUiState()
    object ListView : MapUiState()
}
