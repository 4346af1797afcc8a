/*
 * Base class for the app tests. Three @After hooks reset process-wide state that each new NextApp
 * would otherwise find left behind: the Picasso singleton, the Rx scheduler threads and the maps
 * SDK's static state. settle pumps the main looper against the real clock so that results from Rx
 * threads get delivered. drawnOn reads what a GoogleMap holds by reflection.
 */
package com.google.cloud.next

import android.os.Looper
import com.google.android.gms.maps.GoogleMap
import com.quadarix.mapssdk.SdkController
import com.squareup.picasso.Picasso
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.robolectric.Shadows.shadowOf

/**
 * Base of the tests that run the app: Robolectric makes a new NextApp for every test in one JVM, and NextApp sets the
 * Picasso singleton, which can be set once a process. Forget it after each test.
 */
abstract class AppTest {

  @After
  fun forgetPicassoSingleton() {
    // Picasso's setSingletonInstance throws when the singleton is already set, so the private
    // static field is cleared to null by reflection.
    Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
  }

  /**
   * The app's Rx work ends with its test: Robolectric keeps one main looper for the JVM, and an earlier test's app,
   * still running on the Rx threads, would post its results and dialogs into the next test.
   */
  @After
  fun endRxWork() {
    // Shutting down stops this test's scheduler threads, and start then makes fresh pools; the
    // order matters, since the next test's app must get live schedulers.
    Schedulers.shutdown()
    Schedulers.start()
  }

  /** Runs the main looper for up to [millis] of real time, so the app's Rx threads can hand their results over. */
  fun settle(millis: Long, until: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    // The loop ends when the time runs out or until() returns true; the 20 ms sleep gives the Rx
    // threads real time to post to the looper.
    while (System.currentTimeMillis() < end && !until()) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    // This last idle runs whatever arrived during the final sleep, and it also runs when until()
    // is already true on the first check.
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** NextApp initialises the maps SDK, whose state is static: terminate it, so the next test's app initialises it again. */
  @After
  fun terminateMapsSdk() = SdkController.onApplicationTerminate()

  /** What the Google Maps stand-in keeps of [kind] ("markers", "polygons", "circles") drawn on [map]. */
  @Suppress("UNCHECKED_CAST")
  fun <T> drawnOn(map: GoogleMap, kind: String): List<T> =
      GoogleMap::class.java.getDeclaredField(kind).apply { isAccessible = true }.get(map) as List<T>
}
