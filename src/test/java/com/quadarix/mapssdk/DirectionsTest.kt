/*
 * Each test first synchronises the SDK and fails if synchronize returns an error. route() queries
 * a DirectionsService between two locations' points and waits for its listener, returning the
 * route or the error; steps() flattens legs into steps. The tests check floor changes through
 * zIndex, the summed distance along one floor, an error for a route from a point to itself, and
 * that the route geometry, with repeated neighbours dropped, lists the path's nodes in order both
 * ways.
 */
package com.quadarix.mapssdk

import com.quadarix.mapssdk.error.SdkError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/**
 * DirectionsService routes offline (OfflineRouter, ShortestPathCalculator) over the stand-in venue's graph: from the
 * ground floor's Hall A over the stairs to Room 101 on the first floor, and along one floor; a route's points are the
 * nodes of its path.
 */
@RunWith(RobolectricTestRunner::class)
class DirectionsTest : SdkTest() {

  @Before
  fun sync() = assertNull(synchronize())

  private fun route(from: String, to: String): Pair<DirectionsRoute?, SdkError?> {
    // Set from the listener, since the route arrives asynchronously; settle polls it for up to 10
    // seconds.
    var result: Pair<DirectionsRoute?, SdkError?>? = null
    DirectionsService().apply {
      setOnRouteResultListener { route, error -> result = route to error }
      query(SdkController.getLocationById(from).point, SdkController.getLocationById(to).point)
    }
    settle(10000) { result != null }
    return result!!
  }

  private fun steps(route: DirectionsRoute) = route.legs.flatMap { it.steps }

  @Test
  fun routeBetweenFloorsHasStepsThatChangeFloor() {
    val (route, error) = route("loc-hall-a", "loc-r101")
    assertNull(error)
    val steps = steps(route!!)
    // zIndex carries the floor: the ground floor is 0 and the first floor 1.
    assertEquals(0.0, steps.first().startLocation.getzIndex(), 0.0)
    assertEquals(1.0, steps.last().endLocation.getzIndex(), 0.0)
    assertTrue(steps.any { it.startLocation.getzIndex() != it.endLocation.getzIndex() })
  }

  @Test
  fun routeOnOneFloorFollowsTheShortestEdges() {
    // Hall A (node 1) -> node 2 -> the cafe (node 4): 19.657 m + 13.910 m on the ground floor
    val steps = steps(route("loc-hall-a", "loc-cafe").first!!)
    assertTrue(steps.all { it.startLocation.getzIndex() == 0.0 && it.endLocation.getzIndex() == 0.0 })
    // 19.657 m plus 13.910 m is 33.567 m, within the 0.5 tolerance of 34.
    assertEquals(34f, steps.map { it.distance }.sum(), 0.5f)
  }

  @Test
  fun aRouteToWhereTheUserStandsEndsInAnError() {
    // Start and end are the same point, so no route comes back, only an error.
    val (route, error) = route("loc-hall-a", "loc-hall-a")
    assertNull(route)
    assertNotNull(error)
  }

  @Test
  fun routePointsAreThePathsNodesInOrder() {
    // Hall A (node 1) -> node 5 -> up the stairs to node 6 -> Room 102 (node 8), and the way back
    val path = listOf("45.00018,10.00020,0", "45.00030,10.00010,0", "45.00030,10.00010,1", "45.00026,10.00035,1")
    listOf(route("loc-hall-a", "loc-r102").first!! to path, route("loc-r102", "loc-hall-a").first!! to path.reversed())
        .forEach { (route, nodes) ->
          val points = route.legs.flatMap { it.geometry }.map { "%.5f,%.5f,%.0f".format(Locale.ROOT, it.lat, it.lng, it.getzIndex()) }
          // Keeps a point only if it differs from the one before it, so coinciding neighbours in
          // the geometry count once.
          assertEquals(nodes, points.filterIndexed { i, point -> i == 0 || point != points[i - 1] })
        }
  }
}
