/*
 * Shows the venue map screen and keeps its views in step with MapViewContract: the view model
 * sends state through observe streams, and the fragment reports taps, text and camera moves back.
 * onCreate gets the view model and may start a search from the arguments; onViewReady builds
 * adapters and listeners and asks the child SupportMapFragment for its map; onMapReady wraps that
 * map in a MapControl and starts the map streams. refreshData subscribes the view streams and
 * restarts the map streams when a map exists. onPause and onDestroyView end the map streams, and
 * onDestroyView also releases the map, control and drawings.
 */
package com.google.cloud.next.map.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.MapPoiClickedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.MapSearchResultClickedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.MapSearchUsedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.MapViewToggledEvent
import com.google.cloud.next.analytics.AnalyticsTracker.MapViewType
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.di.map.Coordinate
import com.google.cloud.next.di.map.NextBuilding
import com.google.cloud.next.ui.list.FloorAdapter
import com.google.cloud.next.ui.list.LocationAdapter
import com.google.cloud.next.ui.list.OptionAdapter
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import com.quadarix.mapssdk.GeoPolygon
import com.quadarix.mapssdk.MapControl
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import javax.inject.Inject

/**
 * The interactive venue map: a Google map drawn by the indoor-maps [MapControl], with the
 * building outlines, building markers, floor picker, search and result sheet of [MapViewContract].
 * SearchMapFragment places it in its container.
 */
class MapFragment : BaseFragment() {

    /**
     * The text travels as a fragment argument, so it is still there after recreation; onCreate
     * ignores it when null or empty.
     */
    companion object Factory {
        fun newInstance(searchText: String?): MapFragment = MapFragment().apply {
            arguments = bundleOf("search_text" to searchText)
        }
    }

    @Inject
    lateinit var analytics: AnalyticsTracker

    override val layoutId: Int get() = R.layout.fragment_map

    /**
     * Obtained as MapViewModel in onCreate but used only through MapViewContract.
     */
    private lateinit var viewModel: MapViewContract

    /**
     * Both stay null until onMapReady and are nulled again in onDestroyView; subscribeMap does
     * nothing while either is null.
     */
    private var googleMap: GoogleMap? = null
    private var mapControl: MapControl? = null

    /**
     * Subscriptions that draw on the map; they start once the map is ready and end on pause,
     * like the fragment's own.
     */
    private val mapDisposables = CompositeDisposable()

    /**
     * Markers are keyed by the building's administrativeId, with orEmpty turning a null id into an
     * empty key, and are reused across emissions.
     */
    private val buildingMarkers = mutableMapOf<String, Marker>()
    /**
     * Polygons on the map for the outlines and the overlays; each new emission removes the old
     * ones before drawing.
     */
    private val outlinePolygons = mutableListOf<Polygon>()
    private val overlayPolygons = mutableListOf<Polygon>()

    /**
     * Set in onViewReady, which must run before the refreshData subscriptions emit, since they
     * read floorAdapter and suggestionAdapter.
     */
    private lateinit var floorAdapter: FloorAdapter
    private lateinit var suggestionAdapter: OptionAdapter
    private lateinit var resultAdapter: LocationAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModelFactory creates the instance only the first time; later calls for this fragment
        // return the stored one.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MapViewModel::class.java)

        // Only on first creation, so a recreated fragment keeps the view model's search.
        val searchText = arguments?.getString("search_text")
        if (savedInstanceState == null && !searchText.isNullOrEmpty()) {
            viewModel.runSearch(searchText)
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        val view = requireView()

        // A floor tap only informs the view model; the map changes floor when observeCurrentFloor
        // emits in subscribeMap.
        floorAdapter = FloorAdapter { floor -> viewModel.setFloorIndex(floor.index) }
        view.findViewById<RecyclerView>(R.id.map_floor_picker).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = floorAdapter
        }

        // Suggestions and results log the same click event with the name, but a suggestion is
        // passed whole while a result is passed by id.
        suggestionAdapter = OptionAdapter { suggestion ->
            analytics.trackEvent(MapSearchResultClickedEvent(suggestion.name))
            viewModel.onSuggestionClicked(suggestion)
        }
        view.findViewById<RecyclerView>(R.id.map_suggestions).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = suggestionAdapter
        }

        resultAdapter = LocationAdapter { location ->
            analytics.trackEvent(MapSearchResultClickedEvent(location.name))
            viewModel.onSearchResultClicked(location.id)
        }
        view.findViewById<RecyclerView>(R.id.map_results).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = resultAdapter
        }

        val searchText = view.findViewById<EditText>(R.id.map_search_text)
        searchText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) viewModel.onSearchFocused()
        }
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text changed while unfocused, such as text set by the observeSearchText
                // subscription, is not sent back to the view model.
                if (searchText.hasFocus()) viewModel.onSearchTextChanged(s?.toString().orEmpty())
            }
        })
        // Returning true consumes the search action; any other action returns false and keeps the
        // keyboard's default handling.
        searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                analytics.trackEvent(MapSearchUsedEvent())
                // Clearing focus before submitting means text the view model sets in response is
                // not reported back by the watcher.
                searchText.clearFocus()
                viewModel.onSearchSubmitted()
                true
            } else {
                false
            }
        }

        view.findViewById<Button>(R.id.map_reset_button).setOnClickListener { viewModel.onResetClicked() }
        view.findViewById<Button>(R.id.map_toggle_button).setOnClickListener {
            // The toolbar state names the view the sheet shows now; the tap switches to the other.
            val toggledTo = if (it.tag == MapUiState.MapView) MapViewType.MAP else MapViewType.LIST
            analytics.trackEvent(MapViewToggledEvent(toggledTo))
            viewModel.onViewToggleClicked()
        }

        // After recreation the child fragment manager already holds the map fragment, so it is
        // reused; commitNow attaches a new one before getMapAsync is called.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_view_container) as? SupportMapFragment
            ?: SupportMapFragment().also {
                childFragmentManager.beginTransaction().replace(R.id.map_view_container, it).commitNow()
            }
        mapFragment.getMapAsync(MapReadyCallback { map -> onMapReady(map, mapFragment) })
    }

    private fun onMapReady(map: GoogleMap, mapFragment: SupportMapFragment) {
        googleMap = map
        val control = MapControl(requireActivity())
        mapControl = control
        control.setGoogleMap(map, mapFragment)
        control.addOnCameraIdleListener { viewModel.onCameraIdle(map.cameraPosition) }
        // Map taps pass false as the second argument, while the marker path in onMarkerClick
        // passes true.
        control.setOnMapClickListener { latLng -> viewModel.onMapClick(latLng, false) }
        control.setOnMarkerClickListener { marker -> onMarkerClick(control, marker) }
        // The venue data comes from the maps SDK; once it is loaded the view model reads it.
        control.init(LoadingDataListener { error ->
            activity?.runOnUiThread {
                // The listener's work is moved to the main thread and skipped once the fragment
                // has no activity; a load error is only logged, and onMapDataLoaded runs either
                // way.
                if (error != null) Timber.w("Map data not loaded: %s", error.message)
                viewModel.onMapDataLoaded()
                // The camera goes where the view model has it (at first the map configuration's default position),
                // so the control draws what is there.
                viewModel.cameraPosition?.let { map.moveCamera(CameraUpdateFactory.newCameraPosition(it)) }
            }
        })
        // Map streams start now, before the venue data has loaded, rather than after it.
        subscribeMap()
    }

    private fun onMarkerClick(control: MapControl, marker: Marker): Boolean {
        // Building markers are tried first; for other markers with no location in the control,
        // false lets the map run its default marker click behaviour.
        if (viewModel.onBuildingMarkerClick(marker)) return true
        val location = control.getLocation(marker) ?: return false
        // A location without a type is logged with an empty string.
        analytics.trackEvent(MapPoiClickedEvent(location.type.orEmpty()))
        viewModel.onMapClick(marker.position, true)
        return viewModel.selectLocation(location)
    }

    override fun refreshData() {
        val view = requireView()
        // Each subscription goes into the fragment's disposables and captures the view read at
        // call time; this needs a view, since requireView throws without one.
        viewModel.observeMapInitializing()
            .applyCommonSchedulers()
            .subscribe { view.findViewById<ProgressBar>(R.id.map_loading).setPresent(it) }
            .addTo(disposables)
        viewModel.observeSearchBarVisible()
            .applyCommonSchedulers()
            .subscribe { view.findViewById<View>(R.id.map_search_bar).setPresent(it) }
            .addTo(disposables)
        viewModel.observeSearchViewVisible()
            .applyCommonSchedulers()
            .subscribe { view.findViewById<View>(R.id.map_suggestions).setPresent(it) }
            .addTo(disposables)
        viewModel.observeSearchSuggestions()
            .applyCommonSchedulers()
            .subscribe { suggestionAdapter.submitList(it) }
            .addTo(disposables)
        viewModel.observeSearchText()
            .applyCommonSchedulers()
            .subscribe { text ->
                val searchText = view.findViewById<EditText>(R.id.map_search_text)
                // Example: if the user has typed cafe and the view model echoes cafe, no setText
                // happens, so the cursor and the watcher are left alone.
                if (searchText.text.toString() != text) searchText.setText(text)
            }
            .addTo(disposables)
        viewModel.observeBuildingName()
            .applyCommonSchedulers()
            .subscribe { view.findViewById<TextView>(R.id.map_building_name).text = it }
            .addTo(disposables)
        viewModel.observeFloors()
            .map(EntryPairMapper)
            .applyCommonSchedulers()
            .subscribe { floors ->
                ListSubmitter(floorAdapter).submitPairs(floors)
                // The floor picker is hidden whenever the floor list is empty.
                view.findViewById<View>(R.id.map_floor_picker).setPresent(floors.isNotEmpty())
            }
            .addTo(disposables)
        viewModel.observeResetButtonVisible()
            .applyCommonSchedulers()
            .subscribe { view.findViewById<View>(R.id.map_reset_button).setPresent(it) }
            .addTo(disposables)
        viewModel.observeToolbarState()
            .applyCommonSchedulers()
            .subscribe { state ->
                val toggle = view.findViewById<Button>(R.id.map_toggle_button)
                // The state is kept on the button so the click listener in onViewReady can tell
                // which view is showing.
                toggle.tag = state
                toggle.setPresent(state != MapUiState.None)
                toggle.setText(if (state == MapUiState.MapView) R.string.map_showMap else R.string.map_showList)
            }
            .addTo(disposables)
        viewModel.observeBottomSheet()
            .applyCommonSchedulers()
            .subscribe { (sheet, _) -> showSheet(view, sheet) }
            .addTo(disposables)
        viewModel.alerts
            .applyCommonSchedulers()
            .subscribe { showAlert(it) }
            .addTo(disposables)
        // Without a map yet, onMapReady starts the map streams itself.
        if (googleMap != null) subscribeMap()
    }

    private fun showSheet(view: View, sheet: SearchResult) {
        val name = view.findViewById<TextView>(R.id.map_location_name)
        val building = view.findViewById<TextView>(R.id.map_location_building)
        val results = view.findViewById<View>(R.id.map_results)
        // EmptyResult hides the sheet; any other result shows it.
        view.findViewById<View>(R.id.map_bottom_sheet).setPresent(sheet != SearchResult.EmptyResult)
        when (sheet) {
            is SearchResult.LocationDetail -> {
                name.text = sheet.location.location.name
                val buildingName = sheet.location.nextBuilding?.config?.display_value.orEmpty()
                val floorName = sheet.location.location.floorName.orEmpty()
                // Example: building B and floor 2 give B - 2; a blank building name leaves just 2,
                // and a missing floor name becomes empty.
                building.text = if (buildingName.isNotBlank()) "$buildingName - $floorName" else floorName
                results.setPresent(false)
            }
            is SearchResult.SearchResultsList -> {
                // A result list clears the detail lines and shows the list instead.
                name.text = ""
                building.text = ""
                resultAdapter.submitList(sheet.locations)
                results.setPresent(true)
            }
            is SearchResult.EmptyResult -> resultAdapter.submitList(emptyList())
        }
    }

    private fun subscribeMap() {
        val map = googleMap ?: return
        val control = mapControl ?: return
        // Clearing first means calls from both onMapReady and refreshData never leave two
        // subscriptions per stream.
        mapDisposables.clear()
        viewModel.observeCameraUpdates()
            .applyCommonSchedulers()
            .subscribe { (position, _) -> map.animateCamera(CameraUpdateFactory.newCameraPosition(position)) }
            .addTo(mapDisposables)
        viewModel.observeCameraBounds()
            .applyCommonSchedulers()
            .subscribe { (bounds, _) ->
                val padding = resources.getDimensionPixelSize(R.dimen.misdk_camera_animate_bbox_padding)
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
            }
            .addTo(mapDisposables)
        viewModel.observeCampusOutlines()
            .applyCommonSchedulers()
            .subscribe { drawPolygons(map, outlinePolygons, it) }
            .addTo(mapDisposables)
        viewModel.observeBuildingOverlays()
            .applyCommonSchedulers()
            .subscribe { drawPolygons(map, overlayPolygons, it) }
            .addTo(mapDisposables)
        viewModel.observeBuildingPoints()
            .applyCommonSchedulers()
            .subscribe { points -> drawBuildingMarkers(map, points) }
            .addTo(mapDisposables)
        viewModel.observeCurrentFloor()
            .applyCommonSchedulers()
            .subscribe { floor -> if (floor.isPresent) control.selectFloor(floor.get()) }
            .addTo(mapDisposables)
        viewModel.observeSearchResults()
            .applyCommonSchedulers()
            .subscribe { state ->
                val locations = state.locationsOrEmpty()
                // No locations clears the control's search drawing; otherwise the results are
                // shown.
                if (locations.isEmpty()) control.clearMap() else control.displaySearchResults(locations, false)
            }
            .addTo(mapDisposables)
        viewModel.observeSelectedLocation()
            .applyCommonSchedulers()
            .subscribe { location ->
                if (location.isPresent) control.selectLocation(location.get(), false) else control.deSelectLocation()
            }
            .addTo(mapDisposables)
    }

    private fun drawPolygons(map: GoogleMap, drawn: MutableList<Polygon>, polygons: List<Pair<GeoPolygon, Int>>) {
        // Old polygons leave the map before the new set is drawn, so each emission replaces rather
        // than adds.
        drawn.forEach { it.remove() }
        drawn.clear()
        polygons.forEach { (geometry, color) ->
            val paths = geometry.gmsPath
            if (paths.isNotEmpty()) {
                // The first path is the outer ring and every later path a hole; example: three
                // paths give one outline with two holes. A geometry with no paths draws nothing.
                val options = PolygonOptions().addAll(paths.first()).fillColor(color).strokeColor(color)
                paths.drop(1).forEach { options.addHole(it) }
                drawn += map.addPolygon(options)
            }
        }
    }

    /**
     * One marker per building, kept and updated, so a new emission only moves and shows or hides
     * the markers already on the map.
     */
    private fun drawBuildingMarkers(map: GoogleMap, points: Map<NextBuilding, Pair<Coordinate, Boolean>>) {
        // Hiding every marker first keeps buildings missing from this emission hidden; the listed
        // ones then set their own visibility.
        buildingMarkers.values.forEach { it.isVisible = false }
        points.forEach { (building, point) ->
            val (coordinate, visible) = point
            val key = building.mpBuilding.administrativeId.orEmpty()
            // A marker is added to the map only for a key not seen before, so its title is set
            // only then.
            val marker = buildingMarkers.getOrPut(key) {
                map.addMarker(MarkerOptions().position(coordinate.toLatLng()).title(building.config.display_value))
            }
            marker.position = coordinate.toLatLng()
            marker.tag = building
            marker.isVisible = visible
        }
    }

    /**
     * Returns whatever consumeBackPress decides, so the view model chooses whether this back press
     * stays on the map.
     */
    override fun shouldInterceptBack(): Boolean = viewModel.consumeBackPress()

    override fun onPause() {
        super.onPause()
        // Only map streams are cleared here; refreshData starts them again when the map is still
        // present.
        mapDisposables.clear()
    }

    override fun onDestroyView() {
        mapDisposables.clear()
        // The control's onDestroy runs before both references are nulled, so subscribeMap returns
        // early until a new map is ready.
        mapControl?.onDestroy()
        mapControl = null
        googleMap = null
        // The next view gets a new map, so nothing drawn on this one is kept.
        buildingMarkers.clear()
        outlinePolygons.clear()
        overlayPolygons.clear()
        super.onDestroyView()
    }
}
