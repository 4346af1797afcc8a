package com.quadarix.mapssdk

import android.location.Location
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * MapControl draws the synchronised venue on a Google map (the stand-in, read back): the building's outline, the
 * markers of the selected floor by the display rules, a selected location, search results and the user's position
 * from a PositionProvider.
 */
@RunWith(RobolectricTestRunner::class)
class MapControlTest : SdkTest() {

  private lateinit var map: GoogleMap
  private lateinit var control: MapControl

  @Before
  fun showMap() {
    assertNull(synchronize())
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val (fragment, shown) = showMap(activity)
    map = shown
    control = MapControl(activity)
    // The map goes to the control before init, in the same order the README example keeps.
    control.setGoogleMap(map, fragment)
    var loaded = false
    // init answers through a callback, so the flag is set there and settle waits on it for up to 5
    // s; a non-null error fails the assertion inside the callback.
    control.init { error -> assertNull(error); loaded = true }
    settle(5000) { loaded }
  }

  /** The location ids of the markers shown on the map. */
  private fun shownMarkers() = drawnOn<Marker>(map, "markers").filter { it.isVisible }.map { it.tag }.toSet()

  @Test
  fun drawsTheFloorsMarkersAndSwapsThemWithTheFloor() {
    // The outline is turned on before the venue is selected, and the single polygon asserted below
    // is counted with it on.
    control.showBuildingOutline(true)
    control.selectCurrentVenue()
    settle(1000)
    // at the venue's zoom (18.5) the rules show rooms (from 18), not booths or amenities (from 19)
    assertEquals(setOf("loc-hall-a"), shownMarkers())
    assertEquals(1, drawnOn<Any>(map, "polygons").size)
    // Floor 1 holds r101 and r102, and Hall A's marker must no longer be visible after the swap.
    control.selectFloor(1)
    settle(1000)
    assertEquals(1, control.currentFloorIndex)
    assertEquals(setOf("loc-r101", "loc-r102"), shownMarkers())
  }

  @Test
  fun showsTheSearchResultsAndTheSelection() {
    control.selectCurrentVenue()
    val sponsors = SdkController.getLocations().filter { "sponsors" in it.categories }
    // The results replace the rule-driven markers: Hall A, which the first test shows at this
    // zoom, is not in the asserted set.
    control.displaySearchResults(sponsors, false)
    settle(1000)
    assertEquals(setOf("loc-b1", "loc-b2", "loc-b3"), shownMarkers())
    // Selecting a location on floor 1 switches the floor and centres the camera on the location's
    // point; both are checked below, the target exactly.
    control.selectLocation(SdkController.getLocationById("loc-r102"), false)
    settle(1000)
    assertEquals(1, control.currentFloorIndex)
    assertEquals(LatLng(45.00026, 10.00035), map.cameraPosition.target)
  }

  @Test
  fun showsTheUserPositionFromThePositionProvider() {
    // The fake provider stores the listeners that MapControl registers, so the test can push a
    // position to them itself.
    val listeners = mutableListOf<PositionListener>()
    val provider = object : PositionProvider {
      override fun startPositioning(providerId: String?) {}
      override fun checkPermissionsAndPSEnabled(listener: PermissionListener?) {}
      override fun isPSEnabled() = true
      override fun getRequiredPermissions() = arrayOf<String>()
      override fun startPositioningAfter(delayMs: Int, providerId: String?) {}
      override fun stopPositioning(providerId: String?) {}
      override fun terminate() {}
      override fun setProviderId(id: String?) {}
      override fun getProviderId() = "test"
      override fun isRunning() = true
      override fun addOnPositionUpdateListener(listener: PositionListener) { listeners += listener }
      override fun removeOnPositionUpdateListener(listener: PositionListener) { listeners -= listener }
      override fun addOnstateChangedListener(listener: StateChangeListener?) {}
      override fun removeOnstateChangedListener(listener: StateChangeListener?) {}
      override fun getLatestPosition(): PositionResult? = null
    }
    val position = object : PositionResult {
      override fun getPoint() = GeoPoint2(45.0001, 10.0002, 0.0)
      override fun getFloor() = 0
      override fun setFloor(floor: Int) {}
      override fun getHeadingDegrees() = 0.0
      override fun setHeadingDegrees(headingDegrees: Double) {}
      override fun getProvider() = provider
      override fun setProvider(provider: PositionProvider?) {}
      override fun getStatus() = "ok"
      override fun setProbability(probability: Double) {}
      override fun getProbability() = 5.0
      override fun getRoundtrip() = 0.0
      override fun getAge() = 0f
      override fun getAndroidLocation(): Location? = null
      override fun setAndroidLocation(location: Location?) {}
    }
    // The provider is set before showUserPosition(true) so that the control can register on it; a
    // position pushed while the list is empty reaches nobody.
    SdkController.setPositionProvider(provider)
    control.showUserPosition(true)
    // The loop iterates a copy, so a listener that adds or removes itself during the update does
    // not break it.
    listeners.toList().forEach { it.onPositionUpdate(position) }
    settle(1000)
    val here = LatLng(45.0001, 10.0002)
    assertEquals(here, control.currentPosition.point.latLng)
    // The String-tagged markers belong to locations, so the one left is the user's position
    // marker.
    assertEquals(listOf(here), drawnOn<Marker>(map, "markers").filter { it.isVisible && it.tag !is String }.map { it.position })
    assertEquals(listOf(here), drawnOn<Circle>(map, "circles").map { it.center })
  }
}
