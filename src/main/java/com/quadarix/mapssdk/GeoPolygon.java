/*
 * Represents a polygon read by Gson from bbox and coordinates, where each coordinate pair stores
 * longitude first and latitude second, the first ring is the outline and any later rings are
 * holes. Derived views (LatLng paths, GeoPoint2 rings, bounds, vertex mean and area) are built on
 * first request and cached in private fields. The two setters call clearCache so each view is
 * rebuilt from the new data; isInside and getArea both rely on the outline-then-holes order.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class GeoPolygon extends GeometryType {

    @SerializedName("bbox")
    protected double[] bbox;

    @SerializedName("coordinates")
    protected List<List<double[]>> coordinates;

    /**
     * Cached result of getArea, valid only while areaHasBeenCalculated is true.
     */
    protected float area;

    private GeoPoint2 point;
    private List<List<GeoPoint2>> points;
    private List<List<LatLng>> gmsPath;
    private LatLngBounds latLngBounds;
    private boolean areaHasBeenCalculated;

    public GeoPolygon() {
        iType = 1;
    }

    /**
     * Even-odd ray cast using latitude as x and longitude as y: each edge from vertex j to i that
     * straddles the point's latitude flips the result when the point's longitude is less than the
     * edge's interpolated longitude. The straddle test guarantees b0 differs from a0, so the
     * division is defined. Example with ring (lat,lng) (0,0),(0,2),(2,2),(2,0) and point (1,1):
     * only the edge (0,2)-(2,2) flips, giving inside.
     */
    private static boolean isPointInRing(GeoPoint2 point, List<GeoPoint2> vs) {
        int numInMembers = vs.size();

        // ray-casting algorithm

        double x = point.getLat(), y = point.getLng();

        int i, j;
        boolean inside = false;
        for (i = 0, j = numInMembers - 1; i < numInMembers; j = i++) {
            GeoPoint2 p1 = vs.get(i);
            GeoPoint2 p2 = vs.get(j);

            double a0 = p1.getLat();
            double a1 = p1.getLng();
            double b0 = p2.getLat();
            double b1 = p2.getLng();

            if (((a0 > x) != (b0 > x)) &&
                    (y < (b1 - a1) * (x - a0) / (b0 - a0) + a1)) {
                inside = !inside;
            }
        }

        return inside;
    }

    /**
     * Subtracts the area of each hole ring from the outline's area. Needs non-null, non-empty
     * coordinates, since getGMSPath dereferences coordinates and ring 0 is read.
     */
    public float getArea() {
        if(!areaHasBeenCalculated) {
            List<List<LatLng>> latLngPaths = getGMSPath();
            area = (float)SphericalArea.computeArea(latLngPaths.get(0));
            int pathCount = latLngPaths.size();
            if (pathCount > 1) {
                for (int i = 1; i < pathCount; i++) {
                    area -= (float)SphericalArea.computeArea(latLngPaths.get(i));
                }
            }
            if(area < 0) {
                //a negative result is replaced by a small positive area
                area = .001f;
            }
            areaHasBeenCalculated = true;
        }
        return area;
    }

    public double[] getBBox() {
        return bbox;
    }

    /**
     * Returns a new boxed copy of bbox, or null when bbox is null.
     */
    public List<Double> getBBoxAsList() {
        if(bbox == null)
            return null;

        List<Double> bboxArr = new ArrayList<>(bbox.length);
        for(double bboxSingle : bbox)
            bboxArr.add(bboxSingle);

        return bboxArr;
    }

    /**
     * Returns the live list; edits made through it do not clear the caches, so replace data with
     * setCoordinates.
     */
    public List<List<double[]>> getCoordinates() {
        return coordinates;
    }

    /**
     * Swaps each [longitude, latitude] pair into LatLng(lat, lng); throws NullPointerException
     * when coordinates is null.
     */
    public List<List<LatLng>> getGMSPath() {
        if(gmsPath == null) {
            gmsPath = new ArrayList<>(coordinates.size());
            for (List<double[]> geoPointList : coordinates) {
                List<LatLng> geoPointsInt = new ArrayList<>(geoPointList.size());
                for (double[] geoPoint : geoPointList) {
                    geoPointsInt.add(
                            new LatLng(geoPoint[1], geoPoint[0]));
                }
                gmsPath.add(geoPointsInt);
            }
        }

        return gmsPath;
    }

    public LatLngBounds getLatLngBounds() {
        if(coordinates == null || coordinates.size() == 0) {
            return null;
        }
        if(latLngBounds == null) {
            // Sentinels lie outside any valid coordinate so the first vertex replaces all four;
            // the two extreme corners then define the bounds.
            double minLat = 1000, maxLat = -1000, minLng = 1000, maxLng = -1000;
            for (double[] coordinate : coordinates.get(0)) { // only the first ring is used
                double lng = coordinate[0];
                double lat = coordinate[1];
                if (lng < minLng)
                    minLng = lng;
                if (lng > maxLng)
                    maxLng = lng;
                if (lat < minLat)
                    minLat = lat;
                if (lat > maxLat)
                    maxLat = lat;
            }
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(new LatLng(minLat, minLng));
            builder.include(new LatLng(maxLat, maxLng));
            latLngBounds = builder.build();
        }

        return latLngBounds;
    }

    public List<List<GeoPoint2>> getPoints() {
        if(coordinates == null || coordinates.size() == 0) {
            return null;
        }
        if(points == null) {
            points = new ArrayList<>(coordinates.size());
            for (List<double[]> geoPointList : coordinates) {
                List<GeoPoint2> geoPointsInt = new ArrayList<>(geoPointList.size());
                for (double[] geoPoint : geoPointList) {
                    geoPointsInt.add(
                            new GeoPoint2(geoPoint[1], geoPoint[0]));
                }
                points.add(geoPointsInt);
            }
        }

        return points;
    }

    /**
     * Returns the arithmetic mean of the outline's vertices, not an area centroid; a closing
     * vertex that repeats the first is counted twice. Example: ring [0,0],[2,0],[2,2],[0,2] gives
     * latitude 1, longitude 1.
     */
    public GeoPoint2 getPosition() {
        if(coordinates == null || coordinates.size() == 0) {
            return null;
        }
        if(point == null) {
            List<double[]> coords = coordinates.get(0);
            if(coords == null || coords.size() == 0) {
                return null;
            }
            double sumLat = 0;
            double sumLng = 0;
            for (double[] pos : coords) {
                sumLat += pos[1];
                sumLng += pos[0];
            }
            double multiplier = 1.0d / (double) coords.size();
            point = new GeoPoint2(sumLat * multiplier, sumLng * multiplier);
        }

        return point;
    }

    public boolean isInside(GeoPoint2 point) {
        if(coordinates == null || coordinates.size() == 0) {
            return false;
        }

        List<List<GeoPoint2>> pathList = getPoints();
        if(pathList == null) {
            return false;
        }
        // A point inside the outline is reported outside as soon as any hole also contains it.
        boolean isInside = isPointInRing(point, pathList.get(0));

        int pathCount = pathList.size();
        if (pathCount > 1 && isInside) {
            for (int i = 1; i < pathCount; i++) {
                if (isPointInRing(point, pathList.get(i))) {
                    return false;
                }
            }
        }
        return isInside;
    }

    public void setBBox(double[] bbox) {
        this.bbox = bbox;
        clearCache();
    }

    public void setCoordinates(List<List<double[]>> coordinates) {
        this.coordinates = coordinates;
        clearCache();
    }

    /**
     * Resetting areaHasBeenCalculated forces getArea to recompute; the other caches rebuild once
     * they are null.
     */
    private void clearCache() {
        point = null;
        points = null;
        gmsPath = null;
        latLngBounds = null;
        areaHasBeenCalculated = false;
    }
}
