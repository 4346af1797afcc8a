package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometric utilities for paths and polygons of LatLng points.
 */
public class GeoPathUtils {
    /**
     * Only static methods; the class is never instantiated.
     */
    private GeoPathUtils() {
    }

    /**
     * Determines whether a point lies inside the given polygon.
     *
     * @param point the point to check
     * @param path the vertices of the polygon, the polygon is treated as closed
     * @param ignoreBoundary whether the edges are treated as geodesic segments (otherwise rhumb lines)
     * @return boolean whether the point is inside the polygon
     */
    public static boolean containsLocation(LatLng point, List<LatLng> path, boolean ignoreBoundary) {
        int numVertices = path.size();
        // An empty polygon contains nothing.
        if (numVertices == 0) return false;

        double x = Math.toRadians(point.longitude); // x ← longitude
        double y = Math.toRadians(point.latitude); // y ← latitude
        // Starting from the last vertex makes the first edge run from the last vertex to the
        // first, so the ring is closed without repeating a vertex.
        LatLng prevLatLng = path.get(numVertices - 1);
        double pAx = Math.toRadians(prevLatLng.longitude); // pA ← longitude of the previous vertex
        double pAy = Math.toRadians(prevLatLng.latitude); // pA ← latitude of the previous vertex

        // loop through each edge of the polygon, pA being the start and pB the end of the edge
        boolean isinside = false;
        for (LatLng n: path) {
            double dy2 = GeoMath.wrapRadians(x - pAx);

            // if the point is the same as the start vertex of the edge
            if (y == pAy && dy2 == 0.0) return true;

            double pBx = Math.toRadians(n.longitude); // pB ← longitude of the current vertex
            double pBy = Math.toRadians(n.latitude); // pB ← latitude of the current vertex

            double dy1 = GeoMath.wrapRadians(pBx - pAx);

            // Only a half-open longitude range counts, 0 <= dy2 < dy1 or dy1 <= dy2 < 0, so a
            // vertex shared by two edges is crossed only once. When dy1 is 0 this branch always
            // matches, so the divisions by dy1 and sin(dy1) below never see zero.
            if ((dy2 >= 0.0 && dy2 >= dy1) || (dy2 < 0.0 && dy2 < dy1)) {
                // the point is outside the longitude range of the edge

            } else if (y <= -Math.PI / 2 || pAy <= -Math.PI / 2 || pBy <= -Math.PI / 2 || pAy >= Math.PI / 2
                    || pBy >= Math.PI / 2 || dy1 <= -Math.PI) {
                // extreme latitudes or an edge spanning half the globe do not count as a crossing

            } else { // determine if the edge crosses the meridian south of the point
                // dx is the longitude from the point to the edge end. With pAy = 0, pBy = 0.2, dy1
                // = 0.4 and dy2 = 0.1, dx is 0.3 and x1 = (0 * 0.3 + 0.2 * 0.1) / 0.4 = 0.05.
                double dx = dy1 - dy2;

                // latitude of the edge at the longitude of the point, interpolated linearly
                double x1 = (pAy * dx + pBy * dy2) / dy1;

                if (pAy >= 0 && pBy >= 0 && y < x1) {
                    // the edge lies north of the point: do nothing.
                } else if (pAy <= 0 && pBy <= 0 && y >= x1) {
                    // Both ends are south and the point is at or above the interpolated latitude,
                    // so the crossing is counted without the exact tests below.
                    isinside = !isinside;

                } else if (y >= Math.PI / 2) {
                    // latitude is as far north as it can be; this point is north of any given intersection
                    isinside = !isinside;

                } else if (ignoreBoundary) {
                    // Great circle test: the tangent of the latitude of the edge at the point's
                    // longitude, weighted by the sines of the longitude offsets.
                    if (Math.tan(y) >= (Math.tan(pAy) * Math.sin(dx) + Math.tan(pBy) * Math.sin(dy2)) / Math.sin(dy1)) {
                        isinside = !isinside;
                    }

                } else if (GeoMath.mercatorY(y) >= (GeoMath.mercatorY(pAy) * dx + GeoMath.mercatorY(pBy) * dy2) / dy1) {
                    // Rhumb line test: the same linear interpolation as x1, but done in Mercator
                    // y.
                    isinside = !isinside;
                }
            }

            // The end of this edge becomes the start of the next one.
            pAx = pBx;
            pAy = pBy;
        }

        return isinside;
    }

    /**
     * Decode an encoded polyline into a path of LatLng points.
     * @param encodedPolyline A string containing the encoded points to decode.
     * @return A list of LatLng points making up the polyline.
     */
    public static List<LatLng> decode(final String encodedPolyline) {
        // Coordinates are stored as deltas from the previous point in units of 1e-5 degrees; lat
        // and lng hold the running sums.
        int index = 0;
        int lat = 0;
        int lng = 0;
        int len = encodedPolyline.length();
        List<LatLng> latLngPath = new ArrayList<>();
        // Each point takes two values, latitude first. Input that ends in the middle of a value
        // makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int shift = 0;
            int result = 1;
            while (true) {
                // Starting result at 1 and subtracting one more than 63 cancel out. A continuation
                // char adds 31 + chunk, and the last char adds chunk - 1, so result ends up as the
                // plain sum of the 5-bit chunks. A single char 63 gives b = -1 and result = 0.
                int b = encodedPolyline.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
                if (b < 0x1f) break;
            }
            // The low bit carries the sign: 2 decodes to 1, and 3 decodes to ~1 = -2.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            shift = 0;
            result = 1;
            while (true) {
                int b = encodedPolyline.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
                if (b < 0x1f) break;
            }
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

            // A null or empty string yields an empty list only when it is empty; null throws at
            // length().
            latLngPath.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }

        return latLngPath;
    }

    /**
     * Encode a list of LatLng points to a polyline string.
     * @param path The list of LatLng points to encode.
     * @return A string containing the encoded polyline.
     */
    public static String encode(final List<LatLng> path) {
        // Starting from 0 makes the first point an absolute value and every later one a delta.
        long lastLat = 0;
        long lastLng = 0;

        StringBuffer result = new StringBuffer();

        for (LatLng point : path) {

            // Deltas are taken between rounded values, so rounding error does not build up along
            // the path. For example, 12.345678 becomes 1234568.
            long lat = Math.round(point.latitude * 1E5);
            long lng = Math.round(point.longitude * 1E5);

            long dLat = lat - lastLat;
            long dLng = lng - lastLng;

            appendEncodedValue(dLat, result);
            appendEncodedValue(dLng, result);

            lastLat = lat;
            lastLng = lng;
        }
        return result.toString();
    }

    /**
     * Checks a closed ring. ignoreTangentLines is passed on as the geodesic flag, and epsilon is
     * the tolerance in meters.
     */
    public static boolean isLocationOnEdge(LatLng point, List<LatLng> path, boolean ignoreTangentLines, double epsilon) {
        return isNearPolyline(point, path, true, ignoreTangentLines, epsilon);
    }

    /**
     * Same as isLocationOnEdge, but the path is open, so there is no segment from the last point
     * back to the first.
     */
    public static boolean isLocationOnPath(LatLng point, List<LatLng> path, boolean ignoreTangentLines, double epsilon) {
        return isNearPolyline(point, path, false, ignoreTangentLines, epsilon);
    }

    /**
     * The default tolerance is 0.1 meters.
     */
    public static boolean isLocationOnEdge(LatLng point, List<LatLng> path, boolean ignoreTangentLines) {
        return isLocationOnEdge(point, path, ignoreTangentLines, 0.1);
    }

    public static boolean isLocationOnPath(LatLng point, List<LatLng> path, boolean ignoreTangentLines) {
        return isLocationOnPath(point, path, ignoreTangentLines, 0.1);
    }

    /**
     * Returns the sine of the angle between the bearing from the start point to the end point
     * and the bearing from the start point to the target point. All values are in radians.
     * @param fromA latitude of the start point
     * @param fromB longitude of the start point
     * @param toA latitude of the end point
     * @param toB longitude of the end point
     * @param toC latitude of the target point
     * @param toD longitude of the target point
     * @return the sine of the bearing difference, or 1 if it is undefined
     */
    private static double crossTrackDistance(
            double fromA, double fromB,
            double toA, double toB,
            double toC, double toD
    ) {
        double sinFromA = Math.sin(fromA);
        double cosToA = Math.cos(toA);
        double cosFromC = Math.cos(toC);

        double fromCFromB = toD - fromB;
        double toBFromD = toB - fromB;

        double crossC = Math.sin(fromCFromB) * cosFromC;
        double crossB = Math.sin(toBFromD) * cosToA;

        double twoSinFromA = sinFromA * 2.0;

        double delX = Math.sin(toC - fromA)
                + cosFromC * twoSinFromA * GeoMath.haversine(fromCFromB);

        double delY = Math.sin(toA - fromA)
                + twoSinFromA * cosToA * GeoMath.haversine(toBFromD);

        // The product of the squared lengths of the two bearing vectors; it is zero when either
        // vector vanishes.
        double denominator = (crossC * crossC + delX * delX) * (crossB * crossB + delY * delY);

        // the bearings are undefined when a point coincides with the start point
        if (denominator <= 0) {
            return 1.0;
        }
        // A normalized cross product, so the result lies in [-1, 1].
        return (crossC * delY - delX * crossB) / Math.sqrt(denominator);
    }

    /**
     * Returns true if the target point lies within the tolerance of the segment
     * between the start point and the end point. All coordinates are in radians.
     *
     * @param fromA Latitude of starting point
     * @param fromB Longitude of starting point
     * @param toA Latitude of ending point
     * @param toB Longitude of ending point
     * @param toC Latitude of target point
     * @param toD Longitude of target point
     * @param tolerance the tolerance as the haversine of an angle
     * @return true if latLng is on the line segment, otherwise false.
     */
    private static boolean isNearSegment(double fromA, double fromB,
                                         double toA, double toB,
                                         double toC, double toD,
                                         double tolerance
    ) {
        // The ends are checked first, so a point near a vertex passes even if it lies past the
        // segment's ends.
        double distAC = GeoMath.haversineAngle(fromA, toC, fromB - toD);
        //if distance from the waypoint to either end is within the tolerance, then true
        if (distAC <= tolerance) {
            return true;
        }

        double distBC = GeoMath.haversineAngle(toA, toC, toB - toD);
        //if the distance from the waypoint to either end is within the tolerance, then true
        if (distBC <= tolerance) {
            return true;
        }

        double dXt = crossTrackDistance(fromA, fromB, toA, toB, toC, toD);

        double halfChordSqXc = GeoMath.halfTanSquared(dXt * GeoMath.sqrtComplement(distAC));

        //if the cross track distance to the given line is above the tolerance, then false
        if (halfChordSqXc > tolerance) {
            return false;
        }

        //the distance between the starting point and the ending point
        final double latDelta = GeoMath.haversineAngle(fromA, toA, fromB - toB);

        // The segment length widened by the cross-track offset. A point farther than this from
        // either end lies beyond the segment.
        double dΔ = latDelta  + (halfChordSqXc * (1 - 2 * latDelta));

        if (distAC > dΔ || distBC > dΔ) {
            return false;
        }

        //short segments need no further check
        if (latDelta < 0.74) {
            return true;
        }

        // This is nonzero whenever the tolerance is below 0.5, because halfChordSqXc <= tolerance
        // at this point.
        final double dXsInv = 1 - (halfChordSqXc * 2);

        return GeoMath.sqrtCrossTerm((distAC - halfChordSqXc) / dXsInv, (distBC - halfChordSqXc) / dXsInv) > 0;
    }

    /**
     * Returns true if the given point lies on or near a segment of the path.
     *
     * @param latLng point to check
     * @param path a list of LatLng points defining a polyline.
     * @param closed whether the path is closed, i.e. also has a segment from the last point to the first.
     * @param geodesic whether the segments are geodesic lines (otherwise rhumb lines).
     * @param toleranceMeters the maximum distance in meters.
     * @return true if the point is on or near the line or path.
     */
    private static boolean isNearPolyline(
            LatLng latLng, List<LatLng> path, boolean closed,
            boolean geodesic, double toleranceMeters)
    {
        int numVertices = path.size();
        // An empty path is near nothing.
        if (numVertices == 0) return false;

        // tolerance as an angle, using the mean earth radius in meters
        double latRadianTolerance = toleranceMeters / 6.371009E6;
        // For example, 0.1 m / 6.371009E6 is about 1.57e-8 radians, which is then turned into the
        // haversine form that isNearSegment compares against.
        double angleTolerance =  GeoMath.haversine(latRadianTolerance);

        double x = Math.toRadians(latLng.longitude); // x ← longitude in radians
        double y = Math.toRadians(latLng.latitude); // y ← latitude in radians

        // An open path starts at its first vertex. Its first segment is then zero-length, from the
        // first vertex to itself, which still catches points near that vertex.
        LatLng prevLatLng = path.get(closed ? numVertices - 1 : 0);
        double pAx = Math.toRadians(prevLatLng.longitude); // pA ← longitude in radians
        double pAy = Math.toRadians(prevLatLng.latitude); // pAy ← latitude in radians

        // loop through each segment of the polyline, pA being the start and pB the end of the segment
        if (geodesic) {
            for (LatLng n: path) {
                double pBx = Math.toRadians(n.longitude);
                double pBy = Math.toRadians(n.latitude);

                if(isNearSegment(pAy, pAx, pBy, pBx, y, x, angleTolerance))  {
                    return true;
                }

                // next LatLng in polyline
                pAx = pBx;
                pAy = pBy;
            }
        } else {
            // Segments that lie entirely outside this latitude band are skipped before the
            // Mercator math.
            double minAngleY = y - latRadianTolerance; // south of the parallel
            double maxAngleY = y + latRadianTolerance; // north of the parallel

            double aY = GeoMath.mercatorY(pAy);
            double pY = GeoMath.mercatorY(y);

            double vectors[] = new double[3];

            for (LatLng n: path) {
                double pBy = Math.toRadians(n.latitude);
                double bY = GeoMath.mercatorY(pBy);
                double pBx = Math.toRadians(n.longitude);

                // only segments within the latitude range of the tolerance are checked
                if (Math.max(pAy, pBy) >= minAngleY && Math.min(pAy, pBy) <= maxAngleY) {
                    double ABx = GeoMath.wrapRadians(pBx - pAx);
                    double BCx0 = GeoMath.wrapRadians(x - pAx);

                    // the longitude of the point is checked unwrapped and shifted by a full turn both ways
                    vectors[0] = BCx0;
                    // The shifted copies catch a segment that is near the point across the ±π
                    // meridian.
                    vectors[1] = BCx0 + 2 * Math.PI;
                    vectors[2] = BCx0 - 2 * Math.PI;

                    for (int i = 0; i < 3; i++) {
                        double BCx = vectors[i];
                        double ABy = bY - aY;

                        // The square length of segment AB in mercator space
                        double abSqr = (ABx * ABx) + (ABy * ABy);

                        // projection of the point onto the segment, as a fraction of the segment
                        double r = 0.0;
                        // For a zero-length segment r stays 0, so the distance is measured to its
                        // start.
                        if (!(abSqr <= 0)) {
                            r = GeoMath.clamp01((BCx * ABx + (pY - aY) * ABy) / abSqr);
                        }

                        double closestX = r * ABx;

                        // Here the comparison is strict (<), while isNearSegment accepts a
                        // distance equal to the tolerance.
                        if(GeoMath.haversineAngle(y, GeoMath.inverseMercatorY(aY + r * ABy), BCx - closestX) < angleTolerance) {
                            return true;
                        }
                    }
                }

                // next LatLng in polyline
                pAy = pBy;
                pAx = pBx;
                // The Mercator y of the end is reused as the next start instead of being computed
                // again.
                aY = bY;
            }
        }

        return false;
    }

    /**
     * Zigzag encoding: shift left and invert negatives, so -1 becomes 1 and 5 becomes 10.
     */
    private static void appendEncodedValue(long valueIn, StringBuffer result) {
        long value = valueIn;
        value = value << 1;
        if (valueIn < 0) {
            value = ~value;
        }

        // 5-bit chunks are written low first, with 0x20 set on all but the last. 40 becomes chunk
        // 8 (char 103), then chunk 1 (char 64), and decode sums them back to 8 + (1 << 5) = 40.
        while (value >= 0x20) {
            int extractedBitmask = (int) ((0x20 | (value & 0x1f)) + 63);
            char decodedChar[] = Character.toChars(extractedBitmask);

            result.append(decodedChar);

            value >>= 5;
        }

        int extractedBitmask = (int) (value + 63);
        char decodedChar[] = Character.toChars(extractedBitmask);

        result.append(decodedChar);
    }
}
