package com.quadarix.mapssdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK initialises and synchronises offline from the stand-in venue's data files and then gives its solution,
 * venues, buildings, categories and locations; an unknown solution id gets the loaders' errors.
 */
@RunWith(RobolectricTestRunner::class)
class SdkSyncTest : SdkTest() {

  @Test
  fun syncLoadsTheVenueOffline() {
    assertNull(synchronize())
    assertTrue(SdkController.isReady())
    assertEquals("Next '27 venue", SdkController.getSolution().name)
    assertEquals(listOf("Harbor Hall"), SdkController.getVenues().venues.map { it.name })
    // single() fails the test unless the venue holds exactly one building.
    val building = SdkController.getBuildings().collection.single()
    assertEquals("HALL", building.administrativeId)
    // The floors are compared as a set, so their order does not matter; the categories below are
    // compared as a list, so their order does.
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
    // Ready stays true after the failed sync, while each content getter below gives null.
    assertTrue(SdkController.isReady())
    assertNull(SdkController.getLocations())
    assertNull(SdkController.getBuildings())
    assertNull(SdkController.getSolution())
  }
}
