/*
 * Drives a venue map screen as a reactive view model: callbacks from the map, search bar and
 * bottom sheet push values into RxJava subjects, and the view reads derived Flowables through the
 * MapViewContract observe methods. Search text becomes a SearchState (idle, recommended category
 * or free user search), and subscribeAll turns each state into a location lookup, then into search
 * results, a toolbar mode, a floor and bottom-sheet content. Camera positions reported by
 * onCameraIdle feed building detection, the building name, the floor picker and which outlines are
 * drawn, while camera moves the model wants go out through cameraPositionWithFlagSubject. Handlers
 * read the subjects' current values synchronously, so the order of onNext calls inside a handler
 * decides what later reads in that handler see.
 */
package com.google.cloud.next.map.ui

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.cloud.next.R
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.map.Coordinate
import com.google.cloud.next.di.map.Floor
import com.google.cloud.next.di.map.NextBuilding
import com.google.cloud.next.di.map.RecommendedSearch
import com.google.cloud.next.di.map.VenueDataSource
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.SearchSuggestion
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.absentOptional
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getBuildingId
import com.google.cloud.next.util.optionalValue
import com.google.cloud.next.util.toFlowableLatest
import com.google.cloud.next.util.toOptional
import com.google.cloud.next.util.toPoint
import com.google.cloud.next.util.valueOr
import com.google.common.base.Optional
import com.quadarix.mapssdk.Building
import com.quadarix.mapssdk.BuildingOverlay
import com.quadarix.mapssdk.GeoPolygon
import com.quadarix.mapssdk.MapLocation
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The event repository is not stored; only its map configuration flows are wired up during
 * construction, while the venue data source is kept for buildings, locations and categories, and
 * the alert view model is handed back through viewModel.
 */
class MapViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val mapRepository: VenueDataSource,
    eventRepository: EventRepository
) : BaseViewModel(), MapViewContract {
    private var locationFocused = false

    /**
     * Set by onSuggestionClicked so that the text change echoing the suggestion's name does not
     * start a new lookup; the first change that equals this name or the current text clears it
     * instead.
     */
    private var selectedSuggestion: SearchSuggestion? = null

    // Campus overview geometry of each building, keyed by the building's administrative id
    private var buildingGeometries: Map<String, GeoPolygon>? = null

    /**
     * Starts from the data source's default position, absent if that is null, and is replaced once
     * the event map configuration supplies default_camera_position; getDefaultZoom, clearSearch
     * and the reset button all compare against it.
     */
    private val defaultCameraPositionSubject: BehaviorSubject<Optional<CameraPosition>> =
        BehaviorSubject.createDefault(Optional.fromNullable(mapRepository.getDefaultMapPosition()))
    private val defaultCameraPositionFlow: Flowable<Optional<CameraPosition>> =
        defaultCameraPositionSubject.toFlowableLatest()

    private val menuResource = MutableLiveData<Int>(R.menu.map)
    private val titleResource = MutableLiveData<Int>(R.string.map_title)

    /**
     * Holds the last position the map reported idle, starting equal to the default so the reset
     * button starts hidden; the !! cannot fail because createDefault above always leaves a value.
     */
    private val cameraPositionSubject: BehaviorSubject<Optional<CameraPosition>> =
        BehaviorSubject.createDefault(defaultCameraPositionSubject.value!!)
    /**
     * The active search mode; subscribeAll fetches locations and updates results each time this
     * changes.
     */
    private val searchLocationsSubject: BehaviorSubject<SearchState> =
        BehaviorSubject.createDefault<SearchState>(SearchState.IdleState)
    private val searchLocationsFlow: Flowable<SearchState> =
        searchLocationsSubject.toFlowableLatest().distinctUntilChanged()
    /**
     * Has no initial value; its first value arrives when subscribeAll handles the starting
     * IdleState and publishes MapSearchState.Empty.
     */
    private val searchResultsSubject: BehaviorSubject<MapSearchState> = BehaviorSubject.create()
    private val searchResultsFlow: Flowable<MapSearchState> =
        searchResultsSubject.toFlowableLatest().distinctUntilChanged()
    /**
     * Toolbar mode; onViewToggleClicked swaps only between MapView and ListView and ignores None.
     */
    private val toolbarSubject: BehaviorSubject<MapUiState> =
        BehaviorSubject.createDefault<MapUiState>(MapUiState.None)
    private val toolbarFlow: Flowable<MapUiState> = toolbarSubject.toFlowableLatest().distinctUntilChanged()

    /**
     * Camera moves requested by this model, paired with the flag from pushCameraPosition;
     * cameraPositionSubject only changes when the map reports the camera idle, so the two can
     * differ.
     */
    private val cameraPositionWithFlagSubject = BehaviorSubject.create<Pair<CameraPosition, Boolean>>()
    private val cameraPositionWithFlagFlow: Flowable<Pair<CameraPosition, Boolean>> =
        cameraPositionWithFlagSubject.toFlowableLatest()

    /**
     * A PublishSubject, so a bounds request from onBuildingMarkerClick reaches only current
     * subscribers and is not replayed to later ones.
     */
    private val mapCameraBoundsSubject = PublishSubject.create<Pair<LatLngBounds, Boolean>>()
    private val mapCameraBoundsFlow: Flowable<Pair<LatLngBounds, Boolean>> =
        mapCameraBoundsSubject.toFlowableLatest().distinctUntilChanged()

    private val searchFocusedSubject = BehaviorSubject.createDefault(false)
    private val searchFocusedFlow: Flowable<Boolean> = searchFocusedSubject.toFlowableLatest().distinctUntilChanged()

    /**
     * Observers get text debounced by 100 ms, so typing "a", "ab", "abc" within 100 ms emits only
     * "abc", while handlers reading the subject's value see each keystroke at once.
     */
    private val searchTextSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    private val searchTextFlow: Flowable<String> =
        searchTextSubject.toFlowableLatest().debounce(100, TimeUnit.MILLISECONDS).distinctUntilChanged()

    /**
     * Relies on searchTextFlow being initialized above, since Kotlin runs property initializers
     * from top to bottom.
     */
    private val hasSearchTextFlow: Flowable<Boolean> = observeSearchText().map { it.isNotEmpty() }
    /**
     * Whether the search view is open; consumeBackPress closes it instead of letting the back
     * press through.
     */
    private val searchViewVisibleSubject = BehaviorSubject.createDefault(false)
    private val searchViewVisibleFlow: Flowable<Boolean> =
        searchViewVisibleSubject.toFlowableLatest().distinctUntilChanged()
    /**
     * observeSearchViewVisible() returns searchViewVisibleFlow, so this line must stay below that
     * declaration, or the property would capture null.
     */
    private val searchBarVisibleFlowSource: Flowable<Boolean> = observeSearchViewVisible()
    /**
     * Absent until a floor is chosen; most readers fall back with valueOr(DEFAULT_FLOOR), while
     * findBuildingForCamera treats absent as no floor.
     */
    private val currentFloorSubject: BehaviorSubject<Optional<Int>> = BehaviorSubject.createDefault(absentOptional<Int>())
    private val currentFloorFlow: Flowable<Optional<Int>> = currentFloorSubject.toFlowableLatest().distinctUntilChanged()

    /**
     * Separate from searchBarVisibleFlowSource, which follows the search view; this one is hidden
     * and shown by bottom-sheet scrolling and set back to true by the selection and reset
     * handlers.
     */
    private val searchBarVisibleSubject = BehaviorSubject.createDefault(true)
    private val searchBarVisibleFlow: Flowable<Boolean> =
        searchBarVisibleSubject.toFlowableLatest().distinctUntilChanged()
    /**
     * Sheet content paired with a flag; every write in this class passes true, so only the initial
     * value carries false, and the missing distinctUntilChanged lets repeated resets re-emit.
     */
    private val bottomSheetSubject: BehaviorSubject<Pair<SearchResult, Boolean>> =
        BehaviorSubject.createDefault<Pair<SearchResult, Boolean>>(SearchResult.EmptyResult to false)
    private val bottomSheetFlow: Flowable<Pair<SearchResult, Boolean>> = bottomSheetSubject.toFlowableLatest()

    private val selectedLocationSubject: BehaviorSubject<Optional<MapLocation>> =
        BehaviorSubject.createDefault<Optional<MapLocation>>(Optional.absent())
    private val selectedLocationFlow: Flowable<Optional<MapLocation>> =
        selectedLocationSubject.toFlowableLatest().distinctUntilChanged()
    /**
     * True from construction and from onMapLoadingStarted until onMapDataLoaded; while true,
     * subscribeAll leaves the building name unchanged.
     */
    private val mapInitializingSubject = BehaviorSubject.createDefault(true)
    private val mapInitializingFlow: Flowable<Boolean> =
        mapInitializingSubject.toFlowableLatest().distinctUntilChanged()

    /**
     * Pairs the idle camera position with the default on the io scheduler, re-emitting only when
     * either Optional changes.
     */
    private val cameraPositionWithDefault: Flowable<Pair<Optional<CameraPosition>, Optional<CameraPosition>>> =
        Flowables.combineLatest(
            cameraPositionSubject.toFlowableLatest().observeOn(Schedulers.io()),
            defaultCameraPositionFlow.observeOn(Schedulers.io())
        ).distinctUntilChanged()
    /**
     * Any pan, zoom, tilt or rotation away from the default makes this true, since CameraPosition
     * equality compares target, zoom, tilt and bearing exactly.
     */
    private val resetButtonVisibleFlow: Flowable<Boolean> = cameraPositionWithDefault
        .map { (cameraPosition, defaultCameraPosition) -> cameraPosition != defaultCameraPosition }
        .distinctUntilChanged()

    // Building outlines for the current floor while zoomed in, or campus outlines otherwise
    private val buildingOverlaysFlow: Flowable<List<Pair<GeoPolygon, Int>>> = Flowables.combineLatest(
        mapRepository.fetchBuildings()
            .map { buildings -> buildings.filter { it.config.fill_color.isNotEmpty() } }
            .distinctUntilChanged()
            .observeOn(Schedulers.io()),
        observeCurrentFloor().distinctUntilChanged().observeOn(Schedulers.io()),
        observeResetButtonVisible().distinctUntilChanged().observeOn(Schedulers.io()),
        observeSearchResults().map { it.locationsOrEmpty().isNotEmpty() }.distinctUntilChanged().observeOn(Schedulers.io())
    ) { buildings, floor, resetVisible, searchResultsVisible ->
        buildings.mapNotNull { building ->
            if (resetVisible &&
                (building.mpBuilding.hasFloorIndex(floor.or(DEFAULT_FLOOR)) || searchResultsVisible)
            ) {
                // resetVisible stands for the camera being away from the default; each filled
                // building that has the current floor, or every filled building while search
                // results exist, gets that floor's outline, with an absent floor read as 0;
                // fill_color must be text Color.parseColor accepts.
                getBuildingGeometry(building, floor.or(DEFAULT_FLOOR)) to Color.parseColor(building.config.fill_color)
            } else if (!resetVisible && !building.config.hide_outline_on_campus_view) {
                // At the default camera, buildings flagged hide_outline_on_campus_view are skipped
                // and the rest use campus geometry from campus_overview_floor or their lowest
                // floor.
                getBuildingGeometry(building) to Color.parseColor(building.config.fill_color)
            } else {
                // Drops the building, for example when the camera has moved, the building lacks
                // the current floor and there are no search results.
                null
            }
        }
    }.distinctUntilChanged()

    /**
     * Emits campus outlines only while the camera sits exactly at the default and no search
     * results are shown, otherwise an empty list.
     */
    private val buildingPathsFlow: Flowable<List<Pair<GeoPolygon, Int>>> = Flowables.combineLatest(
        mapRepository.fetchBuildings()
            .map { buildings -> buildings.filter { it.config.fill_color.isNotEmpty() } }
            .distinctUntilChanged()
            .observeOn(Schedulers.io()),
        cameraPositionWithDefault
            .map { (cameraPosition, defaultCameraPosition) -> cameraPosition == defaultCameraPosition }
            .distinctUntilChanged()
            .observeOn(Schedulers.io()),
        observeSearchResults().map { it.locationsOrEmpty().isNotEmpty() }.distinctUntilChanged().observeOn(Schedulers.io())
    ) { buildingPaths, visible, searchResultsVisible ->
        if (visible && !searchResultsVisible) {
            // Unlike the overlays above, this includes buildings with hide_outline_on_campus_view
            // set.
            buildingPaths.map { getBuildingGeometry(it) to Color.parseColor(it.config.fill_color) }
        } else {
            emptyList()
        }
    }.distinctUntilChanged()

    /**
     * With a default zoom of 17, an idle search and a camera at zoom 16.5 this is true, at 17.5
     * false, and false whenever a search is active or no camera position is known.
     */
    private val buildingPointsVisibleFlow: Flowable<Boolean> = Flowables.combineLatest(
        cameraPositionSubject.toFlowableLatest().observeOn(Schedulers.io()),
        searchLocationsFlow.observeOn(Schedulers.io())
    ).map { (currentPosition, displayedLocations) ->
        currentPosition.isPresent &&
                currentPosition.get().zoom <= getDefaultZoom() &&
                displayedLocations == SearchState.IdleState
    }.distinctUntilChanged()

    /**
     * Initialized after buildingPointsVisibleFlow because buildPointsByBuilding reads it through
     * getBuildingPointsVisible.
     */
    private val buildingPointsByBuildingFlow: Flowable<Map<NextBuilding, Pair<Coordinate, Boolean>>> =
        buildPointsByBuilding()
    /**
     * Floor to selected flag for the floor picker; empty when the picker is hidden or no building
     * is under the camera.
     */
    private val floorsSubject: BehaviorSubject<Map<Floor, Boolean>> =
        BehaviorSubject.createDefault<Map<Floor, Boolean>>(emptyMap())
    private val floorsFlow: Flowable<Map<Floor, Boolean>> = floorsSubject.toFlowableLatest().distinctUntilChanged()
    /**
     * Compared ignoring case, so "Hall A" followed by "hall a" reaches observers once.
     */
    private val currentBuildingNameSubject: Subject<String> = PublishSubject.create()
    private val currentBuildingNameFlow: Flowable<String> =
        currentBuildingNameSubject.toFlowableLatest().distinctUntilChanged { t1, t2 -> t1.equals(t2, true) }
    private val searchSuggestionsSubject = BehaviorSubject.create<List<SearchSuggestion>>()
    private val searchSuggestionsFlow: Flowable<List<SearchSuggestion>> =
        searchSuggestionsSubject.toFlowableLatest().distinctUntilChanged()

    /**
     * Empty until both the categories and the map configuration have emitted; runSearch,
     * onSuggestionClicked and resetSearchSuggestions read it.
     */
    private var searchCategories: List<RecommendedSearch> = emptyList()

    private val zoomedInSubject = BehaviorSubject.createDefault(false)
    /**
     * True while a location is selected or the sheet is expanded, which empties the floor picker;
     * resetBottomSheet sets it back to false.
     */
    private val hideFloorPickerSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * The building under the camera, found in subscribeAll; selectFloorIndex reads its current
     * value to recenter the camera.
     */
    private val currentBuildingSubject = BehaviorSubject.create<Optional<NextBuilding>>()
    private val currentBuildingFlow: Flowable<Optional<NextBuilding>> = currentBuildingSubject.toFlowableLatest()
        .distinctUntilChanged()

    /**
     * Emits only configurations that carry map bounds, converted to LatLngBounds.
     */
    private val boundsFlow: Flowable<LatLngBounds> = buildBoundsFlow(eventRepository)

    /**
     * Placed after every property so all subjects and flows exist before subscribeAll subscribes
     * to them.
     */
    init {
        subscribeAll(eventRepository)
    }

    /**
     * Maps each building to its config.coord, then pairs every coordinate with the latest shared
     * visibility flag, so a visibility change re-emits the whole map with one value for all
     * buildings.
     */
    private fun buildPointsByBuilding(): Flowable<Map<NextBuilding, Pair<Coordinate, Boolean>>> {
        return Flowables.combineLatest(
            mapRepository.fetchBuildings()
                .map { buildings -> buildings.associateWith { it.config.coord } }
                .distinctUntilChanged()
                .observeOn(Schedulers.io()),
            getBuildingPointsVisible().observeOn(Schedulers.io())
        ) { points, visible -> points.mapValues { (_, coordinate) -> coordinate to visible } }
            .distinctUntilChanged()
    }

    /**
     * Absent configurations and ones without map bounds are filtered out, so nothing emits until
     * one has bounds.
     */
    private fun buildBoundsFlow(eventRepository: EventRepository): Flowable<LatLngBounds> =
        eventRepository.fetchMapConfiguration()
            .filter { it.isPresent }
            .map { it.get() }
            .filter { it.map?.bounds != null }
            .map { it.map!!.bounds }
            .map { bounds -> bounds.toLatLngBounds() }

    /**
     * Wires every long-lived subscription of the model and adds each to disposables; it must run
     * only once, from init, or each pipeline would be doubled.
     */
    private fun subscribeAll(eventRepository: EventRepository) {
        // A default camera position from the event configuration replaces the data source's
        // default whenever present.
        eventRepository.fetchMapConfiguration()
            .filter { it.isPresent }
            .map { it.get() }
            .filter { it.map?.default_camera_position != null }
            .map { it.map!!.default_camera_position }
            .map { position -> position.toCameraPosition() }
            .applyIOSchedulers()
            .subscribe { position ->
                defaultCameraPositionSubject.onNext(Optional.of(position))
            }
            .addTo(disposables)

        // Each search state starts its own fetchLocations subscription, also added to disposables,
        // whose results are turned into searchResultsSubject values.
        searchLocationsFlow.applyIOSchedulers()
            .subscribe { displayedLocations ->
                when (displayedLocations) {
                    is SearchState.IdleState -> searchResultsSubject.onNext(MapSearchState.Empty)
                    is SearchState.RecommendedSearch -> {
                        // Looks up the category's aliases together with its own quadarix_id as
                        // one list of search terms.
                        mapRepository.fetchLocations(
                            displayedLocations.recommendedSearch.search_category_aliases +
                                    displayedLocations.recommendedSearch.quadarix_id
                        )
                            .applyIOSchedulers()
                            .subscribe { locations ->
                                if (locations.isEmpty()) {
                                    // A search with no hits unfocuses search, sets the toolbar to
                                    // None and shows a dialog, publishing an empty result list
                                    // with false.
                                    searchResultsSubject.onNext(MapSearchState.SearchResults(emptyList(), false))
                                    searchFocusedSubject.onNext(false)
                                    Timber.d("MapToolbar set to None. Recommended Search with no results.")
                                    toolbarSubject.onNext(MapUiState.None)
                                    showAlert(
                                        DisplayDialog(
                                            MessageResource(R.string.map_noSearchResults),
                                            showCancel = false
                                        )
                                    )
                                } else {
                                    // Recommended searches pass true for any non-empty result,
                                    // including a single hit, while user searches pass true only
                                    // for more than one.
                                    searchResultsSubject.onNext(MapSearchState.SearchResults(locations, true))
                                }
                            }
                            .addTo(disposables)
                    }
                    is SearchState.UserSearch -> {
                        // exactMatchOnly is true when the search comes from tapping a suggestion
                        // in onSuggestionClicked.
                        mapRepository.fetchLocations(displayedLocations.searchText, displayedLocations.exactMatchOnly)
                            .applyIOSchedulers()
                            .subscribe { locations ->
                                if (locations.isEmpty()) {
                                    searchResultsSubject.onNext(MapSearchState.SearchResults(emptyList(), false))
                                    searchFocusedSubject.onNext(false)
                                    Timber.d("MapToolbar set to None. User search with no results.")
                                    toolbarSubject.onNext(MapUiState.None)
                                    showAlert(
                                        DisplayDialog(
                                            MessageResource(R.string.map_noSearchResults),
                                            showCancel = false
                                        )
                                    )
                                } else {
                                    searchResultsSubject.onNext(MapSearchState.SearchResults(locations, locations.size > 1))
                                }
                            }
                            .addTo(disposables)
                    }
                }
            }
            .addTo(disposables)

        // Combines the search mode with its results to choose the floor, selection, sheet and
        // toolbar; IdleState always resets the toolbar to None.
        Flowables.combineLatest(
            searchLocationsFlow.observeOn(Schedulers.io()),
            searchResultsSubject.toFlowableLatest().distinctUntilChanged().observeOn(Schedulers.io())
        )
            .applyIOSchedulers()
            .subscribe { (displayedLocations, locationsData) ->
                when (displayedLocations) {
                    is SearchState.IdleState -> toolbarSubject.onNext(MapUiState.None)
                    is SearchState.RecommendedSearch, is SearchState.UserSearch -> {
                        // With exactly one hit the floor switches to its floor first, then
                        // selectLocation centers on it at zoom 18.5, because isTracking is false,
                        // and marks it selected, because fromSelection is true.
                        if (locationsData.locationsOrEmpty().size == 1) {
                            val location = locationsData.locationsOrEmpty().first()
                            currentFloorSubject.onNext(location.floorIndex.toOptional())
                            selectLocation(location, false, true)
                            Timber.d("MapToolbar set to None. Search with 1 result.")
                            toolbarSubject.onNext(MapUiState.None)
                        } else if (locationsData.locationsOrEmpty().size > 1) {
                            // Switch to the floor holding most results when none is on the current floor
                            if (locationsData.locationsOrEmpty().none {
                                    it.floorIndex == currentFloorSubject.valueOr(DEFAULT_FLOOR)
                                }) {
                                // For hits on floors 2, 2 and 3 this builds {2: two hits, 3: one
                                // hit} and selects floor 2; on a tie maxByOrNull keeps the first
                                // key, which LinkedHashMap orders by first appearance.
                                val locationsByFloor = LinkedHashMap<Int, List<MapLocation>>()
                                for (location in locationsData.locationsOrEmpty()) {
                                    locationsByFloor[location.floorIndex] =
                                        locationsByFloor[location.floorIndex].orEmpty() + location
                                }
                                currentFloorSubject.onNext(
                                    Optional.fromNullable(locationsByFloor.entries.maxByOrNull { it.value.size }?.key)
                                )
                            }
                            // Several hits are listed in the sheet with isSelection false and the
                            // toolbar switches to MapView.
                            showBuildingSheet(locationsData.locationsOrEmpty(), false)
                            locationFocused = false
                            Timber.d("MapToolbar set to MapView. Search with > 1 results.")
                            toolbarSubject.onNext(MapUiState.MapView)
                        }
                    }
                }
            }
            .addTo(disposables)

        // Keeps the recommended searches whose quadarix_id matches a fetched category, sorted
        // by display_value. Categories without a match are dropped, and a repeated category yields
        // a repeated entry.
        Flowables.combineLatest(
            mapRepository.fetchCategories(),
            eventRepository.fetchMapConfiguration().map { it.orNull()?.recommended_searches.orEmpty() }
        )
            .applyIOSchedulers()
            .subscribe { (categories, recommendedSearches) ->
                searchCategories = categories.asSequence()
                    .mapNotNull { category -> recommendedSearches.firstOrNull { it.quadarix_id == category } }
                    .sortedWith(compareBy { it.display_value })
                    .toList()
            }
            .addTo(disposables)

        // Rebuilds the whole id to campus geometry lookup each time the building list emits.
        mapRepository.fetchBuildings()
            .applyIOSchedulers()
            .subscribe { buildings ->
                buildingGeometries = buildings.map {
                    // If two buildings share an administrativeId, the later one wins in toMap.
                    // Until the first emission the map is null and onBuildingMarkerClick moves nothing.
                    it.mpBuilding.administrativeId to it.campusOverviewFloor
                }.toMap()
            }
            .addTo(disposables)

        // Fills the floor picker from the building under the camera unless a selection or expanded
        // sheet hides it.
        Flowables.combineLatest(
            currentBuildingFlow.distinctUntilChanged().observeOn(Schedulers.io()),
            hideFloorPickerSubject.toFlowableLatest().distinctUntilChanged().observeOn(Schedulers.io())
        )
            .applyIOSchedulers()
            .subscribe { (currentBuilding, hideFloorPicker) ->
                if (!hideFloorPicker && currentBuilding.isPresent) {
                    // Each floor of the building becomes a Floor keyed by its zIndex with its
                    // display name.
                    val floors = currentBuilding.orNull()?.mpBuilding?.floors.orEmpty()
                        .map { Floor(it.zIndex, it.displayName) }
                        .toList()
                    // toMap keeps insertion order, so the picker gets the floors in reverse of the
                    // building's list, each flagged if it is the current floor.
                    floorsSubject.onNext(
                        floors.reversed()
                            .map { it to (it.index == currentFloorSubject.valueOr(DEFAULT_FLOOR)) }
                            .toMap()
                    )
                    // If the current floor does not exist here, the first listed floor is
                    // selected; for example current floor 0 with floors 1, 2 and 3 selects 1, and
                    // a building with no floors reselects the current floor.
                    if (floors.none { it.index == currentFloorSubject.valueOr(DEFAULT_FLOOR) }) {
                        selectFloorIndex(floors.firstOrNull()?.index ?: currentFloorSubject.valueOr(DEFAULT_FLOOR))
                    }
                } else {
                    // Publishes an empty map when the picker is hidden or no building is under the
                    // camera.
                    floorsSubject.onNext(emptyMap())
                }
            }
            .addTo(disposables)

        // Debounces idle positions by 300 ms so a burst of camera moves triggers one lookup; the
        // work runs inside map and the subscriber itself does nothing.
        Flowables.combineLatest(
            mapRepository.fetchBuildings().observeOn(Schedulers.io()),
            cameraPositionSubject.toFlowableLatest()
                .debounce(300, TimeUnit.MILLISECONDS).observeOn(Schedulers.io())
        )
            .map { pair ->
                val buildings = pair.first
                val position = pair.second.orNull()
                // An absent floor passes null, so only the campus overview test in
                // findBuildingForCamera can match.
                val building = findBuildingForCamera(buildings, currentFloorSubject.value?.orNull(), position)
                // The name changes only when zoomed to at least the default zoom, search is
                // unfocused, the sheet is empty and the map has finished loading; no building
                // under the camera yields an empty name.
                if (position != null && position.zoom >= getDefaultZoom() && searchFocusedSubject.value == false) {
                    if (bottomSheetSubject.value?.first == SearchResult.EmptyResult &&
                        mapInitializingSubject.value != true
                    ) {
                        currentBuildingNameSubject.onNext(building?.config?.display_value ?: "")
                    }
                }
                // Updated on every emission regardless of the name conditions, which keeps the
                // floor picker in step with the camera.
                currentBuildingSubject.onNext(Optional.fromNullable(building))
            }
            .applyIOSchedulers()
            .subscribe()
            .addTo(disposables)
    }

    /**
     * Drops locations with a null or empty name, sorts the rest by name and publishes them as
     * suggestions; each call opens a new subscription.
     */
    private fun showSearchLocationResults(searchText: String) {
        Timber.d("showSearchLocationResults() called with: searchText = [$searchText]")
        mapRepository.fetchLocations(searchText)
            .applyIOSchedulers()
            .subscribe { locations ->
                val suggestions = locations.asSequence()
                    .filter { !it.name.isNullOrEmpty() }
                    .sortedWith(compareBy { it.name })
                    .map { SearchSuggestion(it.name, it.id) }
                    .toList()
                Timber.d("showSearchLocationResults() sending ${suggestions.size} results for searchText = [$searchText]")
                searchSuggestionsSubject.onNext(suggestions)
            }
            .addTo(disposables)
    }

    /**
     * Closes and unfocuses search; the toolbar resets to None only when idle, so an active search
     * keeps its MapView or ListView mode.
     */
    private fun resetSearchState() {
        searchFocusedSubject.onNext(false)
        searchViewVisibleSubject.onNext(false)
        if (searchLocationsSubject.value is SearchState.IdleState) {
            toolbarSubject.onNext(MapUiState.None)
        }
    }

    /**
     * Empties the sheet with the flag true and lets the floor picker show again.
     */
    private fun resetBottomSheet() {
        bottomSheetSubject.onNext(SearchResult.EmptyResult to true)
        hideFloorPickerSubject.onNext(false)
    }

    /**
     * Uses the default position's zoom, or 17 when the default subject holds no position.
     */
    private fun getDefaultZoom(): Float {
        val position = defaultCameraPositionSubject.optionalValue()
        return position?.zoom ?: 17f
    }

    /**
     * When idle, clears the sheet, selection and search text; during a search with more than one
     * hit, it returns to the list view and clears the selection, and otherwise only sets the
     * toolbar to None, leaving sheet and selection as they are.
     */
    private fun deselectLocation() {
        when (searchLocationsSubject.value) {
            is SearchState.IdleState -> {
                Timber.d("MapToolbar set to None. Location deselected and all locations displayed.")
                toolbarSubject.onNext(MapUiState.None)
                resetBottomSheet()
                selectedLocationSubject.onNext(Optional.absent())
                Timber.d("locationDeselected() called, _searchText set to empty")
                searchTextSubject.onNext("")
            }
            is SearchState.UserSearch, is SearchState.RecommendedSearch -> {
                if (searchResultsSubject.value?.locationsOrEmpty().orEmpty().size > 1) {
                    Timber.d("MapToolbar set to ListView. Location deselected and search results > 1.")
                    toolbarSubject.onNext(MapUiState.ListView)
                    resetBottomSheet()
                    selectedLocationSubject.onNext(Optional.absent())
                } else {
                    Timber.d("MapToolbar set to None. Location deselected and search results !> 1.")
                    toolbarSubject.onNext(MapUiState.None)
                }
            }
            else -> {}
        }
    }

    /**
     * Offers the recommended categories, with their icons, as suggestions when the search text is
     * empty.
     */
    private fun resetSearchSuggestions() {
        val results = searchCategories.map {
            SearchSuggestion(
                it.display_value,
                it.quadarix_id,
                it.icon_url
            )
        }
        searchSuggestionsSubject.onNext(results)
    }

    /**
     * An absent floor is reported as DEFAULT_FLOOR.
     */
    override val floorLevel: Int? get() = currentFloorSubject.valueOr(DEFAULT_FLOOR)

    override fun observeToolbarState(): Flowable<MapUiState> = toolbarFlow

    /**
     * Returns search to idle and clears sheet and selection; the camera goes back to the default
     * only if the last requested move was zoomed out below the default zoom, for example 15
     * against 17, and nothing moves if no move was ever requested.
     */
    override fun clearSearch() {
        Timber.d("clearSearchButtonTapped() called, _searchText set to empty")
        searchTextSubject.onNext("")
        searchFocusedSubject.onNext(false)
        resetSearchSuggestions()
        searchLocationsSubject.onNext(SearchState.IdleState)
        resetBottomSheet()
        selectedLocationSubject.onNext(Optional.absent())

        cameraPositionWithFlagSubject.value?.first?.let { position ->
            if (position.zoom < getDefaultZoom()) {
                defaultCameraPositionSubject.value?.orNull()?.let {
                    pushCameraPosition(it)
                }
                currentBuildingNameSubject.onNext("")
            }
        }
    }

    override fun observeCampusOutlines(): Flowable<List<Pair<GeoPolygon, Int>>> {
        return buildingPathsFlow
    }

    override fun observeCameraBounds(): Flowable<Pair<LatLngBounds, Boolean>> {
        return mapCameraBoundsFlow
    }

    override fun observeBuildingOverlays(): Flowable<List<Pair<GeoPolygon, Int>>> {
        return buildingOverlaysFlow
    }

    /**
     * Marks the map as loading again, which pauses building name updates until onMapDataLoaded.
     */
    override fun onMapLoadingStarted() {
        resetAlerts()
        mapInitializingSubject.onNext(true)
    }

    override val cameraPosition: CameraPosition? get() = cameraPositionSubject.value?.orNull()

    /**
     * Reads the subject's undebounced value; empty text clears the search, other text runs it, and
     * the search view closes in both cases.
     */
    override fun onSearchSubmitted() {
        val text = searchTextSubject.value ?: ""
        if (text.isEmpty()) {
            clearSearch()
        } else {
            runSearch(text)
        }
        resetSearchState()
    }

    /**
     * Switching from MapView to ListView clears selection and sheet, and switching back lists
     * every current result in the sheet with isSelection true.
     */
    override fun onViewToggleClicked() {
        when (toolbarSubject.value) {
            is MapUiState.MapView -> {
                searchBarVisibleSubject.onNext(true)
                selectedLocationSubject.onNext(Optional.absent())
                resetBottomSheet()
                Timber.d("MapToolbar set to ListView. MapView button tapped.")
                toolbarSubject.onNext(MapUiState.ListView)
            }
            is MapUiState.ListView -> {
                showBuildingSheet(searchResultsSubject.value?.locationsOrEmpty().orEmpty(), true)
                Timber.d("MapToolbar set to MapView. ListView button tapped.")
                toolbarSubject.onNext(MapUiState.MapView)
            }
            else -> {}
        }
    }

    override fun observeSearchFocused(): Flowable<Boolean> = searchFocusedFlow

    override fun observeBuildingPoints(): Flowable<Map<NextBuilding, Pair<Coordinate, Boolean>>> =
        buildingPointsByBuildingFlow

    override fun observeHasSearchText(): Flowable<Boolean> = hasSearchTextFlow

    override fun observeMapInitializing(): Flowable<Boolean> = mapInitializingFlow

    override fun observeCurrentFloor(): Flowable<Optional<Int>> = currentFloorFlow

    /**
     * Consumes the back press only while the search view is open, closing it.
     */
    override fun consumeBackPress(): Boolean {
        if (searchViewVisibleSubject.value == true) {
            resetSearchState()
            return true
        }
        return false
    }

    /**
     * With exactly one result the camera centers on it at the default zoom, otherwise it returns
     * to the default position if one exists; then the name, selection and search bar are reset
     * before deselectLocation adjusts toolbar and sheet.
     */
    override fun onResetClicked() {
        val clickedResults = searchResultsSubject.value?.locationsOrEmpty().orEmpty()

        if (clickedResults.size == 1) {
            val location = clickedResults.first()
            val position = CameraPosition.Builder()
                .target(LatLng(location.point.lat, location.point.lng))
                .zoom(getDefaultZoom())
                .build()
            pushCameraPosition(position, true)
        } else {
            defaultCameraPositionSubject.value?.let {
                if (it.isPresent) {
                    pushCameraPosition(it.get())
                }
            }
        }

        currentBuildingNameSubject.onNext("")
        selectedLocationSubject.onNext(Optional.absent())
        searchBarVisibleSubject.onNext(true)
        deselectLocation()
    }

    override fun observeBottomSheet(): Flowable<Pair<SearchResult, Boolean>> = bottomSheetFlow

    override fun observeResetButtonVisible(): Flowable<Boolean> = resetButtonVisibleFlow

    fun getBuildingPointsVisible(): Flowable<Boolean> = buildingPointsVisibleFlow

    override fun observeSearchBarVisibleSource(): Flowable<Boolean> = searchBarVisibleFlowSource

    override val title: LiveData<Int> get() = titleResource

    override fun observeSearchResults(): Flowable<MapSearchState> = searchResultsFlow

    /**
     * Re-sends the last idle position with the flag false; does nothing if no position is known.
     */
    override fun reemitCameraPosition() {
        val availableCameraPos = cameraPositionSubject.value

        if (availableCameraPos != null && availableCameraPos.isPresent) {
            cameraPositionWithFlagSubject.onNext(availableCameraPos.get() to false)
        }
    }

    /**
     * Opens search and shows suggestions for the current text or the categories; restoring a user
     * search's text first means onSearchTextChanged finds the text unchanged and only clears
     * selectedSuggestion.
     */
    override fun onSearchFocused() {
        searchFocusedSubject.onNext(true)
        searchViewVisibleSubject.onNext(true)
        toolbarSubject.onNext(MapUiState.None)
        resetBottomSheet()

        val value = searchTextSubject.value
        if (value.isNullOrEmpty()) {
            resetSearchSuggestions()
        } else {
            showSearchLocationResults(searchTextSubject.value!!)
        }

        val searchState = searchLocationsSubject.value
        if (searchState is SearchState.UserSearch) {
            Timber.d("searchDidFocus() called, _searchText set to ${searchState.searchText}")
            searchTextSubject.onNext(searchState.searchText)
            onSearchTextChanged(searchState.searchText)
        }
    }

    override fun observeSearchViewVisible(): Flowable<Boolean> = searchViewVisibleFlow

    override fun closeSearch() {
        resetSearchState()
    }

    /**
     * Writes the text at once, null as empty, then picks the search mode from it.
     */
    override fun runSearch(s: String?) {
        Timber.d("handleSearchText() called with: searchText = [$s]")
        Timber.d("handleSearchText() called, _searchText set to $s")
        searchTextSubject.onNext(s ?: "")
        // A category matches on either its quadarix_id or its display_value, ignoring case.
        // Null or empty text shows all locations regardless of any match.
        val recommendedSearch = searchCategories.firstOrNull {
            it.quadarix_id.equals(s, ignoreCase = true) || it.display_value.equals(s, ignoreCase = true)
        }

        if (s.isNullOrEmpty()) {
            searchLocationsSubject.onNext(SearchState.IdleState)
        } else if (recommendedSearch != null) {
            searchLocationsSubject.onNext(SearchState.RecommendedSearch(recommendedSearch))
        } else {
            searchLocationsSubject.onNext(SearchState.UserSearch(s))
        }
    }

    override fun observeCameraUpdates(): Flowable<Pair<CameraPosition, Boolean>> = cameraPositionWithFlagFlow

    /**
     * An id not among the current results only shows the search bar; a match is centered at zoom
     * 18.5 and marked selected.
     */
    override fun onSearchResultClicked(id: String) {
        searchBarVisibleSubject.onNext(true)

        val location = searchResultsSubject.value?.locationsOrEmpty().orEmpty()
            .firstOrNull { it.id == id }
        if (location != null) {
            resetBottomSheet()
            Timber.d("MapToolbar set to None. Search result tapped.")
            toolbarSubject.onNext(MapUiState.None)
            selectLocation(location, false, true)
        }
    }

    override fun observeSearchText(): Flowable<String> = searchTextFlow

    /**
     * Re-emitting the floor turns an absent floor into Optional.of(0), so flows reading the floor
     * get a concrete value after loading.
     */
    override fun onMapDataLoaded() {
        mapRepository.updateLocationData()
        mapInitializingSubject.onNext(false)
        currentFloorSubject.onNext(currentFloorSubject.valueOr(DEFAULT_FLOOR).toOptional())
        searchBarVisibleSubject.onNext(true)
        dismissAlerts()
    }

    override fun observeSelectedLocation(): Flowable<Optional<MapLocation>> = selectedLocationFlow

    override fun observeMapConfigBounds(): Flowable<LatLngBounds> = boundsFlow

    override fun observeBuildingName(): Flowable<String> = currentBuildingNameFlow

    override fun observeSearchSuggestions(): Flowable<List<SearchSuggestion>> = searchSuggestionsFlow

    override fun observeSearchBarVisible(): Flowable<Boolean> = searchBarVisibleFlow

    override fun observeFloors(): Flowable<Map<Floor, Boolean>> = floorsFlow

    override fun setFloorIndex(int: Int) {
        selectFloorIndex(int)
    }

    override val menu: LiveData<Int> get() = menuResource

    /**
     * Only logs; the floor actually changes through setFloorIndex.
     */
    override fun onFloorChanged(int: Int) {
        Timber.d("QuadaRix: floorDidChange() called with index: $int")
    }

    /**
     * Ignores text equal to the tapped suggestion's name or to the current text; other text resets
     * the sheet and shows location suggestions, or the categories when empty.
     */
    override fun onSearchTextChanged(text: String) {
        Timber.d("searchTextUpdated() called with: text = [$text]")
        if (text != selectedSuggestion?.name && searchTextSubject.value != text) {
            resetBottomSheet()
            Timber.d("searchTextUpdated() called, _searchText set to $text")
            searchTextSubject.onNext(text)

            if (text.isNotEmpty()) {
                showSearchLocationResults(text)
            } else {
                resetSearchSuggestions()
            }
        } else {
            selectedSuggestion = null
        }
    }

    override val viewModel: AlertViewModel get() = asyncDataRequesterController

    /**
     * Returns null below the default zoom, for example 16.9 against 17; otherwise it tests the
     * given floor's outline of each building in list order, then each campus overview outline.
     */
    private fun findBuildingForCamera(
        currentBuildings: List<NextBuilding>,
        integer: Int?,
        camPos: CameraPosition?
    ): NextBuilding? {
        if (camPos != null && !(camPos.zoom < getDefaultZoom())) {
            val building = currentBuildings
                .mapNotNull { building ->
                    integer?.let { building.buildingsPathsByFloor[it] }?.let { building to it }
                }
                .toMap()
                .entries
                .firstOrNull { (_, geometry) -> geometry.isInside(camPos.toPoint()) }
                ?.key
            return building
                ?: currentBuildings.firstOrNull { it.campusOverviewFloor.isInside(camPos.toPoint()) }
        }
        return null
    }

    /**
     * If the camera lies outside the building's outline for the chosen floor, the camera moves to
     * that outline's position at the same zoom; a null index leaves the floor unchanged.
     */
    private fun selectFloorIndex(int: Int?) {
        val building = currentBuildingSubject.value?.orNull()
        val position = cameraPositionSubject.value?.orNull()
        if (building != null) {
            val path = building.buildingsPathsByFloor[int]
            // Move the camera onto the building when it is outside the selected floor
            if (path != null && position != null && !path.isInside(position.toPoint())) {
                val point = path.position
                if (point != null) {
                    val newCameraPosition = CameraPosition.Builder()
                        .target(LatLng(point.lat, point.lng))
                        .zoom(position.zoom)
                        .build()
                    pushCameraPosition(newCameraPosition, true)
                }
            }
        }
        if (int != null) {
            currentFloorSubject.onNext(int.toOptional())
            // Keeps the listed floors and moves the selected flag to the new index.
            val floors = floorsSubject.value?.entries ?: emptySet()
            floorsSubject.onNext(floors.map { it.key to (it.key.index == int) }.toMap())
        }
    }

    /**
     * Updates the idle position that drives the reset button, building points and building
     * detection.
     */
    override fun onCameraIdle(to: CameraPosition) {
        if (zoomedInSubject.value == false && to.zoom > getDefaultZoom()) {
            zoomedInSubject.onNext(true)
        }
        cameraPositionSubject.onNext(Optional.of(to))
    }

    /**
     * While tracking, a tap on exactly one result on the current floor at that exact coordinate
     * selects it and returns early, skipping the final clear; otherwise the selection is cleared
     * after any deselect.
     */
    override fun onMapClick(coordinate: LatLng, isTracking: Boolean) {
        if (isTracking) {
            searchViewVisibleSubject.onNext(false)

            val suggestions = searchResultsSubject.value?.locationsOrEmpty().orEmpty().asSequence()
                .filter { it.floorIndex == currentFloorSubject.valueOr(DEFAULT_FLOOR) }
                .filter { LatLng(it.point.lat, it.point.lng) == coordinate }
                .toList()
            if (suggestions.size == 1) {
                val location = suggestions.first()
                if (bottomSheetSubject.value?.first == SearchResult.SearchResultsList(emptyList(), true)) {
                    resetBottomSheet()
                }
                selectLocation(location)
                return
            } else {
                // A tap with an empty sheet switches the toolbar to ListView.
                if (bottomSheetSubject.value?.first == SearchResult.EmptyResult) {
                    resetBottomSheet()
                    Timber.d("MapToolbar set to ListView. Map tapped with no bottom sheet.")
                    toolbarSubject.onNext(MapUiState.ListView)
                }
            }
        } else {
            // Without tracking, an empty sheet deselects only when there are several results, and
            // a non-empty sheet deselects only when a location is selected.
            if (bottomSheetSubject.value?.first == SearchResult.EmptyResult) {
                if (searchResultsSubject.value?.locationsOrEmpty().orEmpty().size > 1) {
                    deselectLocation()
                }
            } else if (selectedLocationSubject.value?.isPresent == true) {
                deselectLocation()
            }
        }
        selectedLocationSubject.onNext(Optional.absent())
    }

    /**
     * Unfocuses search and selects while keeping the current zoom; it always reports the selection
     * as handled.
     */
    override fun selectLocation(location: MapLocation): Boolean {
        searchFocusedSubject.onNext(false)
        selectLocation(location, true, false)
        return true
    }

    /**
     * Expanding hides the floor picker, dismissing empties the sheet and shows the list, and the
     * other two states only show or hide the search bar in MapView mode.
     */
    override fun onBottomSheetStateChanged(to: ListingState) {
        when (to) {
            is ListingState.Expanded -> hideFloorPickerSubject.onNext(true)
            is ListingState.Dismissed -> {
                resetBottomSheet()
                Timber.d("MapToolbar set to ListView. Bottom sheet scrolled to dismiss.")
                toolbarSubject.onNext(MapUiState.ListView)
            }
            is ListingState.HideSearchView -> {
                searchBarVisibleSubject.onNext(false)
                Timber.d("MapToolbar set to MapView. Bottom sheet scrolled to hide search view.")
                toolbarSubject.onNext(MapUiState.MapView)
            }
            is ListingState.ShowSearchView -> {
                searchBarVisibleSubject.onNext(true)
                Timber.d("MapToolbar set to MapView. Bottom sheet scrolled to show search view.")
                toolbarSubject.onNext(MapUiState.MapView)
            }
        }
    }

    /**
     * Recorded before the text changes so the echoed text change is ignored; with empty prior text
     * only a category whose display_value matches starts a search, otherwise an exact-match user
     * search runs on the name.
     */
    override fun onSuggestionClicked(searchSuggestion: SearchSuggestion) {
        selectedSuggestion = searchSuggestion
        resetBottomSheet()

        val prevText = searchTextSubject.value ?: ""
        if (prevText.isEmpty()) {
            searchCategories.firstOrNull {
                it.display_value.equals(searchSuggestion.name, ignoreCase = true)
            }?.let {
                searchLocationsSubject.onNext(SearchState.RecommendedSearch(it))
                Timber.d("searchSuggestionTapped() called, _searchText set to ${it.display_value}")
                searchTextSubject.onNext(it.display_value)
            }
        } else {
            Timber.d("searchSuggestionTapped() called, _searchText set to ${searchSuggestion.name}")
            searchTextSubject.onNext(searchSuggestion.name)
            searchLocationsSubject.onNext(
                SearchState.UserSearch(
                    searchSuggestion.name,
                    true
                )
            )
        }
        searchSuggestionsSubject.onNext(emptyList())
        searchFocusedSubject.onNext(false)
        searchViewVisibleSubject.onNext(false)
    }

    /**
     * Any marker tagged with a NextBuilding consumes the click, even when no geometry is known and
     * the camera does not move.
     */
    override fun onBuildingMarkerClick(anyObject: Marker): Boolean {
        if (anyObject.tag is NextBuilding) {
            val building = anyObject.tag as NextBuilding
            buildingGeometries?.get(building.mpBuilding.administrativeId)?.latLngBounds?.let { latLngBounds ->
                mapCameraBoundsSubject.onNext(latLngBounds to true)
            }
            return true
        }
        return false
    }

    /**
     * Zooms to 18.5 unless tracking with a known camera position, which keeps the current zoom;
     * the location becomes selected only when tracking or fromSelection is true.
     */
    private fun selectLocation(
        suggestion: MapLocation?,
        isTracking: Boolean = true,
        fromSelection: Boolean = false
    ) {
        if (suggestion != null) {
            val coordinate = LatLng(suggestion.point.lat, suggestion.point.lng)
            var newZoom = 18.5f
            if (isTracking) {
                cameraPositionSubject.value?.orNull()?.let {
                    newZoom = it.zoom
                }
            }

            val newCameraPosition = CameraPosition.Builder().target(coordinate).zoom(newZoom).build()
            pushCameraPosition(newCameraPosition)
            hideFloorPickerSubject.onNext(true)

            // Pairs the location with its building so the sheet can show both.
            val clickedBuilding = mapRepository.getBuilding(suggestion.getBuildingId())
            bottomSheetSubject.onNext(
                SearchResult.LocationDetail(DisplayLocation(suggestion, clickedBuilding)) to true
            )

            if (searchLocationsSubject.value is SearchState.RecommendedSearch ||
                searchLocationsSubject.value is SearchState.UserSearch
            ) {
                Timber.d("MapToolbar set to None. Location selected.")
                toolbarSubject.onNext(MapUiState.None)
            }

            // Switches to the location's floor and moves the picker's selected flag to it.
            currentFloorSubject.onNext(suggestion.floorIndex.toOptional())
            val floors = floorsSubject.value.orEmpty().entries
            floorsSubject.onNext(floors.map { Pair(it.key, it.key.index == suggestion.floorIndex) }.toMap())

            if (isTracking || fromSelection) {
                selectedLocationSubject.onNext(Optional.of(suggestion))
            }

            // In idle mode the search text shows the selected location's name.
            if (searchLocationsSubject.value is SearchState.IdleState) {
                Timber.d("locationSelected() called, _searchText set to ${suggestion.name}")
                searchTextSubject.onNext(suggestion.name)
            }
        }
    }

    /**
     * The flag defaults to true, and within this class only reemitCameraPosition pushes a position with
     * false.
     */
    private fun pushCameraPosition(position: CameraPosition, pinResetVisible: Boolean = true) =
        cameraPositionWithFlagSubject.onNext(position to pinResetVisible)

    /**
     * Picks the given floor, else campus_overview_floor parsed as a number, ignoring blank or
     * non-numeric values, else the lowest floor; a requested floor 3 on a building with floors 0
     * and 1 falls back to floor 0.
     */
    private fun getBuildingGeometry(building: NextBuilding, integer: Int? = null): GeoPolygon {
        val floorIndex = integer
            ?: building.config.campus_overview_floor?.takeUnless { it.isBlank() }?.toIntOrNull()
        val floor = floorIndex?.let { building.mpBuilding.getFloorByZIndex(it) }
            ?: findDefaultFloor(building.mpBuilding)
        return floor.geometry
    }

    /**
     * The building must have at least one floor, since first() throws on an empty list.
     */
    private fun findDefaultFloor(building: Building): BuildingOverlay = building.floors.sortedBy { it.zIndex }.first()

    /**
     * Wraps each location with its building and shows them all in the sheet.
     */
    private fun showBuildingSheet(locations: List<MapLocation>, isSelection: Boolean) {
        val displayLocations = locations.map {
            DisplayLocation(it, mapRepository.getBuilding(it.getBuildingId()))
        }
        bottomSheetSubject.onNext(SearchResult.SearchResultsList(displayLocations, isSelection) to true)
    }

    companion object {
        /**
         * Floor index used wherever no floor has been chosen.
         */
        const val DEFAULT_FLOOR = 0
    }
}
