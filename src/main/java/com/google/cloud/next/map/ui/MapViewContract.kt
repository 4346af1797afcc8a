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
     * An empty companion lets extension functions be declared on MapViewContract itself, such as
     * factory helpers.
     */
    companion object

    val floorLevel: Int?

    fun observeUiState(): Flowable<MapUiState>

    fun clearSelection()

    fun observeMarkers(): Flowable<List<Pair<GeoPolygon, Int>>>

    fun observeBounds(): Flowable<Pair<LatLngBounds, Boolean>>

    fun observeCategories(): Flowable<List<Pair<GeoPolygon, Int>>>

    fun hideOverlay()

    val cameraPosition: CameraPosition?

    fun showLoading()

    fun hideLoading()

    fun observeFollowMode(): Flowable<Boolean>

    fun observeBuildingPoints(): Flowable<Map<NextBuilding, Pair<Coordinate, Boolean>>>

    fun observeHasSearchText(): Flowable<Boolean>

    fun observeOnline(): Flowable<Boolean>

    /**
     * Wrapped in Optional because RxJava streams cannot emit null; absent is an ordinary value
     * here.
     */
    fun observeFocusedLocation(): Flowable<Optional<Int>>

    fun moveCamera(to: CameraPosition)

    fun moveToLocation(coordinate: LatLng, isTracking: Boolean)

    fun showDetails(searchSuggestion: SearchSuggestion)

    fun bottomSheetStateChanged(to: ListingState)

    fun selectMarker(marker: Marker): Boolean

    fun selectLocation(location: MapLocation): Boolean

    fun isMapReady(): Boolean

    fun setFloorIndex(index: Int)

    fun setZoom(zoom: Int)

    fun clearMarkers()

    fun observeBottomSheet(): Flowable<Pair<SearchResult, Boolean>>

    fun observeDirections(): Flowable<Boolean>

    fun observeLoading(): Flowable<Boolean>

    fun observeSearchState(): Flowable<MapSearchState>

    fun stopNavigation()

    fun startNavigation()

    fun setSubtitle(subtitle: String?)

    fun observeTracking(): Flowable<Boolean>

    fun refreshMap()

    fun setSearchHint(hint: String)

    fun observeCameraChanges(): Flowable<Pair<CameraPosition, Boolean>>

    fun showTitle(text: String)

    fun observeSearchText(): Flowable<String>

    fun resetView()

    /**
     * Absent stands for no selected location, since a null cannot be emitted.
     */
    fun observeSelectedLocation(): Flowable<Optional<MapLocation>>

    fun observeVisibleBounds(): Flowable<LatLngBounds>

    fun observeSubtitle(): Flowable<String>

    fun observeFloors(): Flowable<List<SearchSuggestion>>

    fun observeMapReady(): Flowable<Boolean>

    fun observeFilters(): Flowable<Map<Floor, Boolean>>
}
