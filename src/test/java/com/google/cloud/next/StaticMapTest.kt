/*
 * Stands up a local HTTP server that serves two one-page PDFs under /maps/ and answers 404 for any
 * other path, writes a static map document with three areas into Firestore, then drives the main
 * screen's Map tab. The missing area's request is held on a latch until its fragment is resumed,
 * so its error dialog can only appear after the tab is on screen. Later steps switch pager tabs,
 * compare each rendered bitmap's size to its PDF's MediaBox, and press reset twice expecting a new
 * drawable each time. The server is stopped in finally, so a failed assertion doesn't leave it
 * listening.
 */
package com.google.cloud.next

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.cloud.next.map.ui.StaticMapFragment
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * With a static map configuration the Map tab shows one tab an area (MapConfigViewModel), whose StaticMapFragment
 * fetches that area's PDF (MapViewModelImpl through QuadaRixLocationRepository.getMapPdfFile) from a local server and
 * shows its first page, again on each "Reset map"; an area whose file the server doesn't have shows the error.
 */
@RunWith(RobolectricTestRunner::class)
class StaticMapTest : MainScreenTest() {

  /** A one-page PDF whose page is [width] by [height] points. */
  private fun pdf(width: Int, height: Int) = """%PDF-1.4
1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj
2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj
3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] >> endobj
trailer << /Root 1 0 R >>
%%EOF
""".toByteArray()

  @Test
  fun staticMapShowsThePageOfEachAreaAndTheErrorOfAMissingOne() {
    // Keys are request paths; roof.pdf is left out, so its request falls to the 404 branch.
    val files = mapOf("/maps/ground.pdf" to pdf(400, 300), "/maps/first.pdf" to pdf(300, 500))
    // the server answers for the missing file once its tab is on screen, as a network slower than the screen would
    val onScreen = CountDownLatch(1)
    // Port 0 lets the system pick a free port, read back below through server.address.port; a
    // backlog of 0 takes the system default.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // A cached pool runs each exchange on its own thread, so the 404 held on the latch doesn't
    // stall the PDF requests behind it.
    server.executor = Executors.newCachedThreadPool()
    server.createContext("/maps/") { exchange ->
      val body = files[exchange.requestURI.path]
      // The wait is capped at 10 seconds, so a roof tab that never resumes still gets its 404
      // rather than hanging the server thread.
      if (body == null) onScreen.await(10, TimeUnit.SECONDS)
      // A length of -1 tells HttpServer that no body follows; a 200 declares the PDF's exact byte
      // count.
      exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
      // Closing the response body through use ends the exchange, with or without bytes written.
      exchange.responseBody.use { if (body != null) it.write(body) }
    }
    server.start()
    try {
      val maps = "http://127.0.0.1:${server.address.port}/maps/"
      FirebaseFirestore.getInstance().collection("events/next27/lang/en/maps").document("map").set(mapOf(
          "type" to "static",
          "areas" to listOf(mapOf("name" to "Roof", "url" to maps + "roof.pdf", "order" to 0L),
              mapOf("name" to "Ground floor", "url" to maps + "ground.pdf", "order" to 1L),
              mapOf("name" to "First floor", "url" to maps + "first.pdf", "order" to 2L))))
      val primary = openMainScreen()
      primary.findViewById<View>(R.id.bottom_nav_map).performClick()
      // Yields the one StaticMapFragment whose map_url argument ends with the file name, or null
      // while that tab's fragment doesn't exist yet.
      val area = { file: String ->
        fragments(primary).filterIsInstance<StaticMapFragment>()
            .singleOrNull { it.arguments!!.getString("map_url")!!.endsWith(file) }
      }
      // Roof has order 0, so its fragment is the first tab's and is resumed first.
      settle(8000) { area("roof.pdf")?.isResumed == true }
      onScreen.countDown()
      // the first tab's area has no file: its error shows
      settle(8000) { ShadowDialog.getLatestDialog()?.isShowing == true }
      val dialog = texts(ShadowDialog.getLatestDialog()!!.window!!.decorView)
      assertTrue(dialog.toString(), primary.getString(R.string.error_general) in dialog)
      ShadowDialog.getLatestDialog()!!.dismiss()
      assertTrue(texts(primary.window.decorView).containsAll(listOf("Roof", "Ground floor", "First floor")))

      // each other tab shows its area's page, at the page's size
      val pager = all(primary.window.decorView, ViewPager::class.java).single { it.adapter?.count == 3 }
      // Tab indices follow the areas' order values; a page renders at one pixel per point, so
      // ground.pdf's 400 by 300 MediaBox gives a 400 by 300 bitmap.
      listOf(1 to "ground.pdf", 2 to "first.pdf").forEach { (tab, file) ->
        pager.currentItem = tab
        val page = { area(file)?.view?.findViewById<ImageView>(R.id.image)?.drawable as BitmapDrawable? }
        settle(8000) { page() != null }
        val size = page()!!.bitmap.width to page()!!.bitmap.height
        assertEquals(if (tab == 1) 400 to 300 else 300 to 500, size)
      }
      // each reset draws the shown area's page again
      val shown = area("first.pdf")!!.view!!.findViewById<ImageView>(R.id.image)
      repeat(2) {
        val before = shown.drawable
        shadowOf(primary).clickMenuItem(R.id.action_reset_map)
        // Identity, not equality: each reset must install a new drawable object even though it
        // shows the same page.
        settle(2000) { shown.drawable !== before }
        assertTrue(shown.drawable !== before)
      }
    } finally {
      server.stop(0)
    }
  }
}
