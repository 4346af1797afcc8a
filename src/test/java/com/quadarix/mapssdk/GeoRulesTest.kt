/*
 * Checks plain functions with no Android runner: clamping and angle wrapping, Mercator and
 * haversine round trips, distance from a point to a segment, containment and on-path tests on a
 * square about 111 m north to south and 79 m east to west, polyline encoding and decoding, and a
 * GeoPolygon with a hole.
 */
package com.quadarix.mapssdk

import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The SDK's geometry rules: GeoMath, GeoPathUtils (polygons, polylines, encoding) and GeoPolygon.isInside. */
class GeoRulesTest {

  /**
   * Corners in order as an open ring: the first point isn't repeated at the end.
   */
  private val square = listOf(LatLng(45.0, 10.0), LatLng(45.0, 10.001), LatLng(45.001, 10.001), LatLng(45.001, 10.0))

  @Test
  fun geoMath() {
    assertEquals(0.0, GeoMath.clamp01(-0.5), 0.0)
    assertEquals(0.3, GeoMath.clamp01(0.3), 0.0)
    assertEquals(1.0, GeoMath.clamp01(2.0), 0.0)
    // 3π/2 wraps by subtracting 2π to −π/2, while π itself maps to −π, so the range is [−π, π).
    assertEquals(-Math.PI / 2, GeoMath.wrapRadians(3 * Math.PI / 2), 1e-12)
    assertEquals(-Math.PI, GeoMath.wrapRadians(Math.PI), 1e-12)
    assertEquals(0.7, GeoMath.inverseMercatorY(GeoMath.mercatorY(0.7)), 1e-12)
    // one thousandth of a degree of latitude, by the haversine formula
    val angle = GeoMath.inverseHaversine(GeoMath.haversineAngle(Math.toRadians(45.001), Math.toRadians(45.0), 0.0))
    // 0.001° is about 1.745e-5 radians, which times a mean radius of about 6371 km gives 111.195
    // m.
    assertEquals(111.195, angle * GeoMath.EARTH_MEAN_RADIUS, 0.001)
    // to the segment's nearest point: across it, and past its end to the end point
    val p = GeoPoint2(45.0, 10.0)
    val q = GeoPoint2(45.0, 10.001)
    // The point lies 0.001° north of the segment's midpoint, so the nearest point is straight
    // across.
    assertEquals(111.195, GeoMath.getDistanceToLine(p, q, GeoPoint2(45.001, 10.0005)), 0.001)
    assertEquals(111.195, GeoMath.getDistanceToLine(p, q, GeoPoint2(45.0, 10.002)), 0.001)
  }

  @Test
  fun geoPathUtils() {
    for (geodesic in listOf(true, false)) {
      assertTrue(GeoPathUtils.containsLocation(LatLng(45.0005, 10.0005), square, geodesic))
      assertFalse(GeoPathUtils.containsLocation(LatLng(45.0005, 10.0015), square, geodesic))
      // A point halfway along the southern edge, which is on the path.
      assertTrue(GeoPathUtils.isLocationOnPath(LatLng(45.0, 10.0005), square, geodesic))
      // 0.0001° north of the edge is about 11.1 m, beyond the 5 m tolerance.
      assertFalse(GeoPathUtils.isLocationOnPath(LatLng(45.0001, 10.0005), square, geodesic, 5.0))
    }
    // the closing edge belongs to the ring only
    assertTrue(GeoPathUtils.isLocationOnEdge(LatLng(45.0005, 10.0), square, true))
    // isLocationOnPath treats the list as an open polyline, so the west edge from the last corner
    // back to the first isn't on it.
    assertFalse(GeoPathUtils.isLocationOnPath(LatLng(45.0005, 10.0), square, true))
    val path = listOf(LatLng(38.5, -120.2), LatLng(40.7, -120.95), LatLng(43.252, -126.453))
    assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", GeoPathUtils.encode(path))
    val decoded = GeoPathUtils.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
    assertEquals(path.size, decoded.size)
    path.zip(decoded).forEach { (a, b) ->
      assertEquals(a.latitude, b.latitude, 1e-9)
      assertEquals(a.longitude, b.longitude, 1e-9)
    }
  }

  @Test
  fun geoPolygonIsInsideItsOutlineAndOutsideItsHoles() {
    val polygon = GeoPolygon()
    polygon.setCoordinates(listOf(
        listOf(doubleArrayOf(10.0, 45.0), doubleArrayOf(10.003, 45.0), doubleArrayOf(10.003, 45.003), doubleArrayOf(10.0, 45.003)),
        listOf(doubleArrayOf(10.001, 45.001), doubleArrayOf(10.002, 45.001), doubleArrayOf(10.002, 45.002), doubleArrayOf(10.001, 45.002))))
    // Rings are given as longitude then latitude, outer ring first and holes after, while
    // GeoPoint2 takes latitude then longitude.
    assertTrue(polygon.isInside(GeoPoint2(45.0005, 10.0005)))
    // The point lies within the hole, so it is outside the polygon.
    assertFalse(polygon.isInside(GeoPoint2(45.0015, 10.0015)))
    // North of the outer ring's top edge at 45.003.
    assertFalse(polygon.isInside(GeoPoint2(45.0035, 10.0005)))
  }
}
