package com.quadarix.mapssdk

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's maps SDK example, its calls in its order, with Hall A and Room 102 of the stand-in venue as from and
 * to: the map it draws on the Google Maps stand-in is centred on the venue's bounding box and shows the first
 * floor's markers.
 */
@RunWith(RobolectricTestRunner::class)
class ReadmeExampleTest : SdkTest() {

  @Test
  fun theExampleShowsTheVenueAndTheFirstFloorsMarkers() {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val (supportMapFragment, googleMap) = showMap(activity)

    SdkController.allowToDownloadData(false)
    SdkController.initialize(activity.application, VENUE)
    var found: List<MapLocation>? = null
    SdkController.synchronizeContent { error ->
      val locations = SdkController.getLocations()
      SdkController.getLocationsProvider().getLocationsAsync(
          SearchQuery.Builder().setQuery("hall").setFloorIndex(0).build()) { matches, _ -> found = matches }
    }
    // The search answer, which comes after the sync callback, ends this step, so settle waits for
    // both.
    settle(20000) { found != null }
    var route: DirectionsRoute? = null
    val directions = DirectionsService()
    directions.setOnRouteResultListener { result, _ -> route = result }
    directions.query(SdkController.getLocationById("loc-hall-a").point, SdkController.getLocationById("loc-r102").point)
    settle(10000) { route != null }
    val mapControl = MapControl(activity)
    mapControl.setGoogleMap(googleMap, supportMapFragment)
    mapControl.init { loadError ->
      activity.runOnUiThread {
        mapControl.selectCurrentVenue()
        mapControl.selectFloor(1)
      }
    }
    settle(5000) { mapControl.currentFloorIndex == 1 }
    // A further second lets the work the map posts to the main thread run before the asserts.
    settle(1000)

    assertEquals(SdkController.getCurrentVenues().currentVenue.latLngBoundingBox.center, googleMap.cameraPosition.target)
    assertEquals(setOf("loc-r101", "loc-r102"),
        drawnOn<Marker>(googleMap, "markers").filter { it.isVisible }.map { it.tag }.toSet())
  }
}
