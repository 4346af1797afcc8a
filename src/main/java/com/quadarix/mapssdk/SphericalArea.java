/*
 * Works in radians throughout. Distance uses GeoMath's haversine helpers to get the central angle
 * and scales it by the radius. Area sums signed per-edge triangle areas on a unit sphere, then
 * scales the sum by the radius squared.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Area and distance on the earth sphere (radius GeoMath.EARTH_MEAN_RADIUS), for lat/lng paths.
 * Only static methods; the class is never instantiated.
 */
public final class SphericalArea {

    private SphericalArea() {
    }

    /**
     * Distance in metres between two points along the great circle.
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double lngDelta = Math.toRadians(from.longitude) - Math.toRadians(to.longitude);
        return GeoMath.inverseHaversine(GeoMath.haversineAngle(lat1, lat2, lngDelta)) * GeoMath.EARTH_MEAN_RADIUS;
    }

    /**
     * Area in square metres of a closed path; the orientation of the path does not matter.
     */
    public static double computeArea(List<LatLng> path) {
        return Math.abs(computeSignedArea(path, GeoMath.EARTH_MEAN_RADIUS));
    }

    /**
     * Signed area of a closed path on a sphere of the given radius: positive for a
     * counter-clockwise path. A path of fewer than three points has no area.
     */
    static double computeSignedArea(List<LatLng> path, double radius) {
        int size = path.size();
        if (size < 3) {
            return 0;
        }
        double total = 0;
        // Starting from the last point closes the path, so the edge from the last point back to
        // the first is counted without repeating the first point.
        LatLng prev = path.get(size - 1);
        // tan((pi/2 - lat)/2) is 1 on the equator and 0 at latitude 90.
        double prevTanLat = Math.tan((Math.PI / 2 - Math.toRadians(prev.latitude)) / 2);
        double prevLng = Math.toRadians(prev.longitude);
        // Each edge adds the signed area of the triangle it forms with the south pole.
        for (LatLng point : path) {
            double tanLat = Math.tan((Math.PI / 2 - Math.toRadians(point.latitude)) / 2);
            double lng = Math.toRadians(point.longitude);
            total += polarTriangleArea(tanLat, lng, prevTanLat, prevLng);
            prevTanLat = tanLat;
            prevLng = lng;
        }
        // The sum is for a unit sphere; multiplying by the radius squared gives the area at the
        // given radius.
        return total * (radius * radius);
    }

    /**
     * Signed area of the triangle (pole, point 1, point 2), with the points given as
     * tan((pi/2 - lat)/2) and lng in radians.
     */
    private static double polarTriangleArea(double tan1, double lng1, double tan2, double lng2) {
        double deltaLng = lng1 - lng2;
        double t = tan1 * tan2;
        // Example: two points on the equator give t = 1, and atan2(sin d, 1 + cos d) = d/2, so the
        // edge adds exactly d, its longitude span in radians.
        return 2 * Math.atan2(t * Math.sin(deltaLng), 1 + t * Math.cos(deltaLng));
    }
}
