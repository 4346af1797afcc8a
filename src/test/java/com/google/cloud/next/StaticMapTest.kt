package com.google.cloud.next

import android.view.View
import com.google.cloud.next.map.ui.StaticMapFragment
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress

/**
 * With a static map configuration the Map tab shows one tab an area (MapConfigViewModel), whose StaticMapFragment
 * fetches that area's map file (MapViewModelImpl through QuadaRixLocationRepository.getMapPdfFile) from a local server.
 */
@RunWith(RobolectricTestRunner::class)
class StaticMapTest : MainScreenTest() {

  @Test
  fun staticMapShowsATabAndFetchesTheMapOfEachArea() {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/maps/") { exchange ->
      val body = "%PDF-1.4 ${exchange.requestURI.path}".toByteArray()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
    try {
      val maps = "http://127.0.0.1:${server.address.port}/maps/"
      FirebaseFirestore.getInstance().collection("events/next27/lang/en/maps").document("map").set(mapOf(
          "type" to "static",
          "areas" to listOf(mapOf("name" to "Ground floor", "url" to maps + "ground.pdf", "order" to 0L),
              mapOf("name" to "First floor", "url" to maps + "first.pdf", "order" to 1L))))
      val primary = openMainScreen()
      primary.findViewById<View>(R.id.bottom_nav_map).performClick()
      val cache = RuntimeEnvironment.getApplication().cacheDir
      // downloadPdfToFile makes each file before it writes the body into it
      settle(8000) { listOf("ground.pdf", "first.pdf").all { File(cache, it).length() > 0 } }
      assertEquals(2, fragments(primary).count { it is StaticMapFragment })
      assertTrue(texts(primary.window.decorView).containsAll(listOf("Ground floor", "First floor")))
      assertEquals("%PDF-1.4 /maps/ground.pdf", File(cache, "ground.pdf").readText())
      assertEquals("%PDF-1.4 /maps/first.pdf", File(cache, "first.pdf").readText())
    } finally {
      server.stop(0)
    }
  }
}
