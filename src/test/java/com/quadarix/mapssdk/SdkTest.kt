/*
 * Gives the SDK tests three blocking helpers over asynchronous calls. Each one starts the call,
 * stores the callback's answer in a local, lets settle wait for it within a time limit and returns
 * it.
 */
package com.quadarix.mapssdk

import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.cloud.next.AppTest
import com.quadarix.mapssdk.error.SdkError
import org.robolectric.RuntimeEnvironment

/**
 * Base of the maps SDK's tests, which call it as a library does: offline, on the stand-in venue that the build puts
 * into the assets (stubs/data/mapsdk as mpofflinedata/).
 */
abstract class SdkTest : AppTest() {

  companion object {
    /** The stand-in venue's solution id (its API key). */
    const val VENUE = "0a1b2c3d4e5f60718293a4b5"
  }

  /** Initialises the SDK offline with [solutionId] and synchronises its content; the sync's error, null when none. */
  fun synchronize(solutionId: String = VENUE): SdkError? {
    // Download is turned off before initialize, so the sync reads only the venue data in the
    // assets.
    SdkController.allowToDownloadData(false)
    SdkController.initialize(RuntimeEnvironment.getApplication(), solutionId)
    // The error sits in an array, so a sync with no error, which passes null, still leaves result
    // non-null and ends the wait.
    var result: Array<SdkError?>? = null
    SdkController.synchronizeContent { error -> result = arrayOf(error) }
    settle(20000) { result != null }
    // If no answer came within 20 s, result is still null and !! throws, which fails the test.
    return result!![0]
  }

  /** The locations and the error that the SDK's location provider answers [query] with. */
  fun search(query: SearchQuery.Builder): Pair<List<MapLocation>?, SdkError?> {
    var result: Pair<List<MapLocation>?, SdkError?>? = null
    SdkController.getLocationsProvider().getLocationsAsync(query.build()) { locations, error -> result = locations to error }
    settle(5000) { result != null }
    return result!!
  }

  /** A SupportMapFragment shown in [activity], and the map (the Google Maps stand-in's) that it hands over. */
  fun showMap(activity: FragmentActivity): Pair<SupportMapFragment, GoogleMap> {
    val fragment = SupportMapFragment()
    // commitNow attaches the fragment at once, so its map can be asked for on the next line.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    var ready: GoogleMap? = null
    fragment.getMapAsync { ready = it }
    settle(2000) { ready != null }
    return fragment to ready!!
  }
}
