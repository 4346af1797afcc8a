/*
 * After synchronising, runs SearchQuery builders through the test base's search helper and
 * compares the found locations' names. Cases are a name query, a category query matched against
 * SdkController's own list, an alias, a floor index, a radius around a point with and without name
 * order and a result cap, and a location id that doesn't exist, which gives no list and an error
 * code.
 */
package com.quadarix.mapssdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The synchronised SDK answers location queries (SearchQuery → getLocationsAsync) from its offline locations:
 * by name, by category, by floor, near a point, and by location id.
 */
@RunWith(RobolectricTestRunner::class)
class LocationSearchTest : SdkTest() {

  @Before
  fun sync() = assertNull(synchronize())

  /**
   * Takes the location list of the result; the !! makes a search error fail the test.
   */
  private fun names(query: SearchQuery.Builder) = search(query).first!!.map { it.name }

  @Test
  fun searchFindsLocationsByNameAndByCategory() {
    assertEquals(listOf("Hall A"), names(SearchQuery.Builder().setQuery("Hall A")))
    val sponsors = SdkController.getLocations().filter { "sponsors" in it.categories }.map { it.name }
    assertEquals(listOf("Booth 1", "Booth 2", "Booth 3"), sponsors)
    // The category search ordered by name must give exactly the booths that filtering the offline
    // list finds.
    assertEquals(sponsors, names(SearchQuery.Builder().setCategories(listOf("sponsors")).setOrderBy(SearchQuery.NAME)))
  }

  @Test
  fun filtersByAliasFloorAndDistance() {
    // "coffee" appears in no location name, so Cafe is found through its alias.
    assertEquals(listOf("Cafe"), names(SearchQuery.Builder().setQuery("coffee")))
    // Only Room 101 and Room 102 are on floor index 1.
    assertEquals(listOf("Room 101", "Room 102"), names(SearchQuery.Builder().setFloorIndex(1)))
    // Booths 1 and 2 are 4 m from the point, Booth 3 20 m and the rest further; ordered by name, take 1
    val near = SearchQuery.Builder().setNear(GeoPoint2(45.0001, 10.0006)).setRadius(10)
    assertEquals(listOf("Booth 1", "Booth 2"), names(near))
    assertEquals(listOf("Booth 1"), names(near.setOrderBy(SearchQuery.NAME).setMaxResults(1)))
  }

  @Test
  fun unknownLocationIdIsNotFound() {
    assertNull(SdkController.getLocationById("no-such-location"))
    val (locations, error) = search(SearchQuery.Builder().setLocationId("no-such-location"))
    assertNull(locations)
    // DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND
    assertEquals(1016, error!!.code)
  }
}
