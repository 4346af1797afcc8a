/*
 * Drives the venue map through MapFragment and reads what the map draws from its GoogleMap. That
 * GoogleMap is taken from a private field by reflection, and its markers and polygons come from
 * drawnOn. Every test first waits in mapFragment until the map shows markers, since the SDK's
 * setup and the map's loading finish after the tab opens. The tests then type into the search box,
 * pick suggestion or result rows, or dispatch a touch at a marker's screen point. Each checks
 * which location ids are shown, the bottom sheet's texts and the camera target.
 */
package com.google.cloud.next

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.cloud.next.map.ui.MapFragment
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen's Map tab shows the seed's interactive venue map: the maps SDK (initialised by NextApp with the
 * map configuration's venue, synchronised by the map) draws the chosen floor's locations on the Google Maps stand-in
 * and the app draws the building's outline; searching by name or by a recommended category lists the locations, and
 * selecting one moves the camera to it; a search that finds nothing says so. A session's "show on map" opens the map
 * on its room.
 */
@RunWith(RobolectricTestRunner::class)
class MapTabTest : MainScreenTest() {

  /**
   * The location ids expected on the floor shown first; marker tags hold these ids.
   */
  private val groundFloor = setOf("loc-hall-a", "loc-b1", "loc-b2", "loc-b3", "loc-cafe", "loc-reg", "loc-wc")

  /** The MapFragment of [activity], once its map shows the venue's markers. */
  private fun mapFragment(activity: FragmentActivity): MapFragment {
    // The longest wait in these tests, covering the SDK's setup and the first floor's markers;
    // markers that exist but are not shown do not count.
    settle(20000) { fragments(activity).any { it is MapFragment && shown(map(it)).isNotEmpty() } }
    // single fails if the activity holds no MapFragment or more than one.
    return fragments(activity).filterIsInstance<MapFragment>().single()
  }

  /**
   * googleMap is null until the map is ready, so callers check shown for emptiness or use !! only
   * after mapFragment.
   */
  private fun map(fragment: Fragment) =
      MapFragment::class.java.getDeclaredField("googleMap").apply { isAccessible = true }.get(fragment) as GoogleMap?

  /** The ids of the locations whose markers the maps SDK shows on [map]. */
  private fun shown(map: GoogleMap?) =
      map?.let { drawnOn<Marker>(it, "markers").filter { it.isVisible }.mapNotNull { it.tag as? String }.toSet() }.orEmpty()

  /** Clicks the row of [list] that shows [text], once it does. */
  private fun clickRow(list: RecyclerView, text: String) {
    // Rows are laid out after the data arrives; first then clicks the whole row view, not the text
    // inside it.
    settle(3000) { text in texts(list) }
    (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }.performClick()
  }

  private fun openMapTab(): MapFragment {
    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_map).performClick()
    return mapFragment(primary)
  }

  @Test
  fun mapTabShowsTheVenueFloorByFloor() {
    val fragment = openMapTab()
    val map = map(fragment)!!
    // The ground-floor set must match exactly, so markers from other floors must not be visible.
    settle(3000) { shown(map) == groundFloor }
    assertEquals(groundFloor, shown(map))
    // the building's outline, in its configured fill colour
    assertTrue(drawnOn<Any>(map, "polygons").isNotEmpty())
    // Picking First floor must hide the ground floor's markers and show only R101 and R102.
    clickRow(fragment.requireView().findViewById(R.id.map_floor_picker), "First floor")
    settle(3000) { shown(map) == setOf("loc-r101", "loc-r102") }
    assertEquals(setOf("loc-r101", "loc-r102"), shown(map))
  }

  @Test
  fun searchingANameListsItAndSelectingItMovesTheCamera() {
    val fragment = openMapTab()
    val view = fragment.requireView()
    val search = view.findViewById<EditText>(R.id.map_search_text)
    search.requestFocus()
    // Room 10 is a prefix of both Room 101 and Room 102, so both must be suggested, in that order.
    search.setText("Room 10")
    val suggestions = view.findViewById<RecyclerView>(R.id.map_suggestions)
    settle(3000) { "Room 101" in texts(suggestions) }
    assertEquals(listOf("Room 101", "Room 102"), texts(suggestions))
    clickRow(suggestions, "Room 101")
    // Selecting a suggestion fills the bottom sheet with the location's name and its building and
    // floor.
    settle(3000) { "Room 101" in texts(view.findViewById(R.id.map_bottom_sheet)) }
    assertEquals(listOf("Room 101", "Harbor Hall - First floor"), texts(view.findViewById(R.id.map_location_name)) +
        texts(view.findViewById(R.id.map_location_building)))
    // LatLng is compared by value, so the camera must be exactly on the location's coordinates.
    assertEquals(LatLng(45.0001, 10.00015), map(fragment)!!.cameraPosition.target)
  }

  @Test
  fun categorySearchListsExactlyThatCategory() {
    val view = openMapTab().requireView()
    // Focusing the empty field is expected to list the recommended categories instead of name
    // matches.
    view.findViewById<EditText>(R.id.map_search_text).requestFocus()
    val suggestions = view.findViewById<RecyclerView>(R.id.map_suggestions)
    settle(3000) { "Sponsors" in texts(suggestions) }
    assertEquals(listOf("Food and drink", "Restrooms", "Sponsors"), texts(suggestions))
    clickRow(suggestions, "Sponsors")
    val results = view.findViewById<RecyclerView>(R.id.map_results)
    settle(3000) { "Booth 1" in texts(results) }
    // one row a location: its name, then its building and floor
    assertEquals(listOf("Booth 1", "Booth 2", "Booth 3"), (0 until results.childCount).map { texts(results.getChildAt(it)).first() })
  }

  @Test
  fun aSearchThatMatchesNothingSaysSo() {
    val view = openMapTab().requireView()
    val search = view.findViewById<EditText>(R.id.map_search_text)
    search.requestFocus()
    search.setText("Planetarium")
    // Sends the keyboard's search action, which runs the search rather than only updating
    // suggestions.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    settle(3000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    val dialog = texts(ShadowDialog.getLatestDialog()!!.window!!.decorView)
    // Finding nothing opens a dialog; its texts are read from the dialog window, not from the map
    // view.
    assertTrue(dialog.toString(), view.context.getString(R.string.map_noSearchResults) in dialog)
  }

  @Test
  fun showOnMapFromASessionSelectsItsRoom() {
    // the session detail's location button: navigator.openMapSearch with the session's location_id (s2: R101)
    val primary = openMainScreen()
    // navigatorOrNull must be set once the main screen has settled; the !! throws otherwise.
    primary.navigatorOrNull!!.openMapSearch("R101")
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val secondary = Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
    // The map is opened in a new SecondaryNavActivity, so the fragment and its map are waited for
    // there.
    val fragment = mapFragment(secondary)
    val view = fragment.requireView()
    settle(5000) { "Room 101" in texts(view.findViewById(R.id.map_location_name)) }
    assertEquals(listOf("Room 101"), texts(view.findViewById(R.id.map_location_name)))
    val map = map(fragment)!!
    assertEquals(LatLng(45.0001, 10.00015), map.cameraPosition.target)
    // The selected room's marker must be among those shown, which means the map switched to that
    // room's floor.
    assertTrue("loc-r101" in shown(map))
  }

  @Test
  fun resultsOffTheCurrentFloorSwitchToTheirFloorAndATapOnOneSelectsIt() {
    val fragment = openMapTab()
    val view = fragment.requireView()
    val map = map(fragment)!!
    val search = view.findViewById<EditText>(R.id.map_search_text)
    search.requestFocus()
    search.setText("Room 10")
    // The map shows the ground floor at this point, and both matches are on the first floor.
    search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    // both results are on the first floor, none on the ground floor shown: the map goes to the first floor
    settle(3000) { shown(map) == setOf("loc-r101", "loc-r102") }
    assertEquals(setOf("loc-r101", "loc-r102"), shown(map))
    assertEquals(listOf("Room 101", "Room 102"), (0 until view.findViewById<RecyclerView>(R.id.map_results).childCount)
        .map { texts(view.findViewById<RecyclerView>(R.id.map_results).getChildAt(it)).first() })
    // a tap on a result's marker, on the floor shown, selects that result
    val marker = drawnOn<Marker>(map, "markers").first { it.tag == "loc-r102" }
    // Converts the marker's position to the map view's pixel coordinates, where the touch is sent.
    val point = map.projection.toScreenLocation(marker.position)
    // The map's own view sits in MapFragment's only child fragment, so the touch goes there and
    // not to the whole screen.
    val mapView = fragment.childFragmentManager.fragments.single().requireView()
    // A lone ACTION_UP at the marker's point with zero times and meta state; it is expected to
    // count as a tap on that marker.
    mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x.toFloat(), point.y.toFloat(), 0))
    settle(3000) { "Room 102" in texts(view.findViewById(R.id.map_location_name)) }
    assertEquals(listOf("Room 102"), texts(view.findViewById(R.id.map_location_name)))
  }
}
