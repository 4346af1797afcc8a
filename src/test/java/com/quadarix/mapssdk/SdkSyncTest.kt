package com.quadarix.mapssdk

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SDK initialises and synchronises offline from the stand-in venue's data files and then gives its solution,
 * venues, buildings, categories and locations; an unknown solution id gets the loaders' errors. Online, the gateways
 * are ranked by how fast they answer, and downloaded tiles are extracted into the files directory.
 */
@RunWith(RobolectricTestRunner::class)
class SdkSyncTest : SdkTest() {

  @Test
  fun syncLoadsTheVenueOffline() {
    assertNull(synchronize())
    assertTrue(SdkController.isReady())
    assertEquals("Next '27 venue", SdkController.getSolution().name)
    assertEquals(listOf("Harbor Hall"), SdkController.getVenues().venues.map { it.name })
    val building = SdkController.getBuildings().collection.single()
    assertEquals("HALL", building.administrativeId)
    assertEquals(setOf(0, 1), building.floors.map { it.zIndex }.toSet())
    assertEquals(listOf("meeting-rooms", "sponsors", "food", "restrooms", "info"),
        SdkController.getCategories().categories.map { it.key })
    assertEquals(9, SdkController.getLocations().size)
    assertEquals("Cafe", SdkController.getLocationById("loc-cafe").name)
  }

  @Test
  fun unknownSolutionGetsTheLoadersErrors() {
    val error = synchronize("ffffffffffffffffffffffff")
    // every loader finds no data for the id: one error of code 1000 (DATALOADER_SYNC_MULTI) holds theirs
    assertEquals(1000, error!!.code)
    assertTrue(SdkController.isReady())
    assertNull(SdkController.getLocations())
    assertNull(SdkController.getBuildings())
    assertNull(SdkController.getSolution())
  }

  /** A server on this machine that answers every request with 200 and [body], after [delayMs]. */
  private fun serve(body: ByteArray, delayMs: Long = 0): HttpServer =
      HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
          Thread.sleep(delayMs)
          exchange.sendResponseHeaders(200, body.size.toLong())
          exchange.responseBody.use { it.write(body) }
        }
        start()
      }

  @Test
  fun aGatewayThatRefusesRanksAfterOneThatAnswers() {
    val live = serve(ByteArray(0), delayMs = 50)
    try {
      val refusing = ServerSocket(0).use { "http://localhost:${it.localPort}" }
      val answering = "http://localhost:${live.address.port}"
      val gateways = QueryKey(arrayOf(refusing, answering))
      val ranked = CountDownLatch(1)
      UrlLatencyRanker(gateways).sortAsync { ranked.countDown() }
      assertTrue(ranked.await(20, TimeUnit.SECONDS))
      assertEquals(listOf(answering, refusing), gateways.keys.toList())
    } finally {
      live.stop(0)
    }
  }

  @Test
  fun tilesOfAZipWrittenAsAStreamAreExtracted() {
    assertNull(synchronize())
    // ZipOutputStream leaves a deflated entry's size out of its local header
    val zip = ByteArrayOutputStream().also { out ->
      ZipOutputStream(out).use { it.putNextEntry(ZipEntry("tile_17_1_2.png")); it.write(byteArrayOf(1, 2, 3)) }
    }
    val server = serve(zip.toByteArray())
    try {
      TilesUpdater.downloadTiles("http://localhost:${server.address.port}/tiles.zip") { _, _ -> }
      val tile = File(RuntimeEnvironment.getApplication().filesDir, "tile_17_1_2.png")
      settle(10000) { tile.length() == 3L }
      assertArrayEquals(byteArrayOf(1, 2, 3), tile.readBytes())
    } finally {
      server.stop(0)
    }
  }
}
