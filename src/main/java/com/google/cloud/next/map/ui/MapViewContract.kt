/*
 * Declares what the interactive map screen's view model offers its view. Output is a set of
 * Flowable streams for camera position and bounds, floors, building outlines and points, search
 * text, suggestions and results, and bottom-sheet state. Input is a set of callbacks the view
 * invokes for map clicks, camera idling, floor changes, search events, suggestion and result
 * clicks, and back presses. Several callbacks return a Boolean to report whether they handled the
 * event.
 */
package com.google.cloud.next.map.ui

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.cloud.next.di.map.Coordinate
import com.google.cloud.next.di.map.Floor
import com.google.cloud.next.di.map.NextBuilding
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SearchSuggestion
import com.google.common.base.Optional
import com.quadarix.mapssdk.GeoPolygon
import com.quadarix.mapssdk.MapLocation
import io.reactivex.Flowable

interface MapViewContract : AppBarAwareViewModel {
    /**
     * Empty, so extension members can be declared on MapViewContract.Companion.
     */
    companion object

    val floorLevel: Int?

    fun observeToolbarState(): Flowable<MapUiState>

    fun clearSearch()

    /**
     * Same shape as observeBuildingOverlays: each polygon paired with an Int.
     */
    fun observeCampusOutlines(): Flowable<List<Pair<GeoPolygon, Int>>>

    fun observeCameraBounds(): Flowable<Pair<LatLngBounds, Boolean>>

    fun observeBuildingOverlays(): Flowable<List<Pair<GeoPolygon, Int>>>

    fun onMapLoadingStarted()

    val cameraPosition: CameraPosition?

    fun onSearchSubmitted()

    fun onViewToggleClicked()

    fun observeResetButtonVisible(): Flowable<Boolean>

    fun observeBuildingPoints(): Flowable<Map<NextBuilding, Pair<Coordinate, Boolean>>>

    fun observeHasSearchText(): Flowable<Boolean>

    fun observeMapInitializing(): Flowable<Boolean>

    fun observeCurrentFloor(): Flowable<Optional<Int>>

    fun onCameraIdle(to: CameraPosition)

    fun onMapClick(coordinate: LatLng, isTracking: Boolean)

    fun onSuggestionClicked(searchSuggestion: SearchSuggestion)

    fun onBottomSheetStateChanged(to: ListingState)

    fun onBuildingMarkerClick(marker: Marker): Boolean

    fun selectLocation(location: MapLocation): Boolean

    fun consumeBackPress(): Boolean

    fun setFloorIndex(index: Int)

    fun onFloorChanged(floorIndex: Int)

    fun onResetClicked()

    fun observeBottomSheet(): Flowable<Pair<SearchResult, Boolean>>

    fun observeSearchBarVisibleSource(): Flowable<Boolean>

    fun observeSearchFocused(): Flowable<Boolean>

    /**
     * Emits MapSearchState, so Empty can signal no results without a null or special list.
     */
    fun observeSearchResults(): Flowable<MapSearchState>

    fun reemitCameraPosition()

    fun onSearchFocused()

    /**
     * Takes nullable text, unlike onSearchTextChanged, so callers may pass null directly.
     */
    fun runSearch(searchText: String?)

    fun observeSearchViewVisible(): Flowable<Boolean>

    fun closeSearch()

    fun onSearchResultClicked(locationId: String)

    fun observeCameraUpdates(): Flowable<Pair<CameraPosition, Boolean>>

    fun onSearchTextChanged(text: String)

    fun observeSearchText(): Flowable<String>

    fun onMapDataLoaded()

    fun observeSelectedLocation(): Flowable<Optional<MapLocation>>

    fun observeMapConfigBounds(): Flowable<LatLngBounds>

    fun observeBuildingName(): Flowable<String>

    fun observeSearchSuggestions(): Flowable<List<SearchSuggestion>>

    fun observeSearchBarVisible(): Flowable<Boolean>

    /**
     * The map shape matches EntryPairMapper's input, which converts it into the pair list that
     * FloorAdapter receives through ListSubmitter.
     */
    fun observeFloors(): Flowable<Map<Floor, Boolean>>
}
