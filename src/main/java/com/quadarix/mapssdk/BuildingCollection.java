package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds a list of Buildings and provides lookups on it
 */
public class BuildingCollection implements Tagged {

    static final String TAG = "c2";
    /**
     * Positions in the array from getBoundingBoxAsArray(): X is longitude and Y is latitude, so
     * the order is min lng, min lat, max lng, max lat.
     */
    private static final int MIN_X_INDEX = 0;
    private static final int MIN_Y_INDEX = 1;
    private static final int MAX_X_INDEX = 2;
    private static final int MAX_Y_INDEX = 3;

    String type;

    /**
     * Reused by getBuildingsInBounds, which clears it on every call. A list returned earlier
     * changes when the method runs again.
     */
    private List<Building> buildindsInView;

    /**
     * Held by reference, not copied. The admin id map is built once in the constructor, so later
     * changes to this list are not seen by getBuildingByAdminId.
     */
    final List<Building> buildings;
    private HashMap<String, Building> buildingsAdminIdHash;

    public BuildingCollection(List<Building> buildingsArg) {

        this.buildings = buildingsArg;

        buildindsInView = new ArrayList<>();

        // A null list throws here. If two buildings share an administrative id, the later one
        // replaces the earlier one in the map.
        buildingsAdminIdHash = new HashMap<>(buildingsArg.size());
        for (Building b : buildingsArg) {
            buildingsAdminIdHash.put(b.getAdministrativeId(), b);
        }
    }

    /**
     * Get the Building closest to the given camera target position.
     *
     * @param cameraTarget the camera target position
     * @param buildings    the Building list
     * @return the FIRST Building closest to the given camera target position
     */
    public static Building getBuildingClosestToCameraTarget(LatLng cameraTarget, List<Building> buildings) {
        Building closestBuilding = null;
        // A null target or a null or empty list returns null.
        if (cameraTarget != null && buildings != null && !buildings.isEmpty()) {
            // Distances are squared and in raw degrees, not metres. Skipping the square root keeps
            // the same ordering.
            double currDistSquared,
                    minSquaredDistance = Double.MAX_VALUE,
                    pointX = cameraTarget.longitude,
                    pointY = cameraTarget.latitude;

            double[] p1, p2;

            for (Building b : buildings) {
                // Segments join neighbouring points only. No segment is added from the first point
                // back to the last, so a ring covers all its edges only if it repeats its first
                // point at the end. A one-point ring gives no segments, and an empty ring makes
                // get(-1) throw.
                for (List ring : b.getCoordinates()) {
                    // walk the ring backwards, one segment per pair of neighbouring points
                    p1 = (double[]) ring.get(ring.size() - 1);
                    for (int k = ring.size() - 2; k >= 0; k--) {
                        p2 = (double[]) ring.get(k);

                        currDistSquared = distanceSquaredToSegment(pointX, pointY, p1[0], p1[1], p2[0], p2[1]);
                        // Strict less-than keeps the earlier building on a tie.
                        if (currDistSquared < minSquaredDistance) {
                            minSquaredDistance = currDistSquared;
                            closestBuilding = b;
                        }
                        p1 = p2;
                    }
                }
            }
        }

        return closestBuilding;
    }

    /**
     * Calculates the intersection area of two rectangles
     *
     * @param r1 First LatLngBounds rectangle
     * @param r2 Second LatLngBounds rectangle
     * @return The square area of the intersection between the r1 and r2
     */
    public static double intersectionArea(LatLngBounds r1, LatLngBounds r2) {
        // A negative width or height means no overlap, which gives 0. Touching edges also give 0.
        // Example: longitudes 0..2 and 1..3 give dx = 2 - 1 = 1.
        double dx = Math.min(r1.northeast.longitude, r2.northeast.longitude) - Math.max(r1.southwest.longitude, r2.southwest.longitude);
        double dy = Math.min(r1.northeast.latitude, r2.northeast.latitude) - Math.max(r1.southwest.latitude, r2.southwest.latitude);
        return !(dx < 0) && !(dy < 0) ? dx * dy : 0.0;
    }


    /**
     * Search for the first Building that encompasses the given location point
     *
     * @param point The location point
     * @return The first Building found or null if no such Building exists
     */
    public Building getBuilding(LatLng point) {

        // A null point throws.
        double lat = point.latitude;
        double lng = point.longitude;

        double bLatNE;
        double bLngNE;
        double bLatSW;
        double bLngSW;

        for (Building b : buildings) {
            double[] boundingBox = b.getBoundingBoxAsArray();

            bLatNE = boundingBox[MAX_Y_INDEX];
            bLngNE = boundingBox[MAX_X_INDEX];
            bLatSW = boundingBox[MIN_Y_INDEX];
            bLngSW = boundingBox[MIN_X_INDEX];

            // Only the bounding box is tested, not the outline. The comparisons are strict, so a
            // point exactly on an edge does not match. The first match in list order wins.
            if (lat < bLatNE && lat > bLatSW &&
                    lng < bLngNE && lng > bLngSW) {
                return b;
            }
        }

        return null;
    }

    /**
     * Gets a Building from the collection by searching for a match on the administrative id.
     *
     * @param administrativeId - the administrative id of the Building
     * @return The Building matching the administrative id, or null if no Building is found
     */
    public Building getBuildingByAdminId(String administrativeId) {
        Building building = null;
        // A null or empty id returns null without a lookup.
        if (!TextUtils.isEmpty(administrativeId)){
            building = buildingsAdminIdHash.get(administrativeId);
        }

        return building;
    }

    /**
     * Gets a Building from the collection by searching for a match on its id, ignoring case.
     *
     * @param buildingId - the building id.
     * @return The Building matching the id, or null if no Building is found
     */
    public Building getBuildingById(String buildingId) {
        Building building = null;
        if (buildings != null && !TextUtils.isEmpty(buildingId)) {
            int buildingsCount = buildings.size();
            for (int i = 0; i < buildingsCount; ++i) {
                Building b = buildings.get(i);
                if (b != null) {
                    String bId = b.getId();
                    // Case-insensitive. The first match in list order wins, and null entries are
                    // skipped.
                    if (bId.equalsIgnoreCase(buildingId)) {
                        building = b;
                        break;
                    }
                }
            }
        }

        return building;
    }


    /**
     * Get a Building in a viewport associated with a map.
     *
     * @param inViewport LatLngBounds describing the viewport
     * @return Of the Buildings intersecting the viewport, the one with a bounding box edge closest to the viewport center
     */
    public Building getBuildingInBounds(LatLngBounds inViewport) {

        if (buildings == null) {
            return null;
        }

        Building closestBuilding = null;
        double currDistSquared;
        double minSquaredDistance = Double.MAX_VALUE;
        double bLeftEdge;
        double bRightEdge;
        double bTopEdge;
        double bBottomEdge;

        double curPointX;
        double curPointY;

        double leftEdge = inViewport.southwest.longitude;
        double rightEdge = inViewport.northeast.longitude;
        double topEdge = inViewport.northeast.latitude;
        double bottomEdge = inViewport.southwest.latitude;

        // Viewport centre as the plain average of its edges.
        curPointX = (leftEdge + rightEdge) * 0.5;
        curPointY = (bottomEdge + topEdge) * 0.5;

        for (Building b : buildings) {

            double[] boundingBox = b.getBoundingBoxAsArray();

            bLeftEdge = boundingBox[MIN_X_INDEX];
            bRightEdge = boundingBox[MAX_X_INDEX];
            bTopEdge = boundingBox[MAX_Y_INDEX];
            bBottomEdge = boundingBox[MIN_Y_INDEX];

            // Skips boxes that do not overlap the viewport. The comparisons are strict, so boxes
            // that only touch it still count.
            if (rightEdge < bLeftEdge || leftEdge > bRightEdge ||
                    topEdge < bBottomEdge || bottomEdge > bTopEdge) {
                continue;
            }

            // The four edges are tested in turn: bottom, right, top, left. A centre inside a box
            // is measured to the nearest edge, not 0. So the building whose edge is closest wins,
            // not the one that contains the centre.
            currDistSquared = distanceSquaredToSegment(curPointX, curPointY, bLeftEdge, bBottomEdge, bRightEdge, bBottomEdge);
            if (currDistSquared < minSquaredDistance) {
                minSquaredDistance = currDistSquared;
                closestBuilding = b;
            }
            currDistSquared = distanceSquaredToSegment(curPointX, curPointY, bRightEdge, bBottomEdge, bRightEdge, bTopEdge);
            if (currDistSquared < minSquaredDistance) {
                minSquaredDistance = currDistSquared;
                closestBuilding = b;
            }
            currDistSquared = distanceSquaredToSegment(curPointX, curPointY, bLeftEdge, bTopEdge, bRightEdge, bTopEdge);
            if (currDistSquared < minSquaredDistance) {
                minSquaredDistance = currDistSquared;
                closestBuilding = b;
            }
            currDistSquared = distanceSquaredToSegment(curPointX, curPointY, bLeftEdge, bBottomEdge, bLeftEdge, bTopEdge);
            if (currDistSquared < minSquaredDistance) {
                minSquaredDistance = currDistSquared;
                closestBuilding = b;
            }

        }

        return closestBuilding;
    }


    /**
     * Gets all Buildings that intersect or are inside a viewport associated with a map.
     *
     * @param inViewport LatLngBounds describing the viewport
     * @return A list of Buildings in the viewport. The Building that best overlaps the viewport comes first.
     */
    public List<Building> getBuildingsInBounds(LatLngBounds inViewport) {

        if (buildings == null) {
            return null;
        }

        Building bestOverlap = null;
        double maxOverlapArea = 0.0;
        double bLeftEdge;
        double bRightEdge;
        double bTopEdge;
        double bBottomEdge;


        double leftEdge;
        double rightEdge;
        double topEdge;
        double bottomEdge;

        buildindsInView.clear();
        List<Building> tempCollection = buildindsInView;

        leftEdge = inViewport.southwest.longitude;
        rightEdge = inViewport.northeast.longitude;
        topEdge = inViewport.northeast.latitude;
        bottomEdge = inViewport.southwest.latitude;

        for (Building b : buildings) {

            double[] boundingBox = b.getBoundingBoxAsArray();

            bLeftEdge = boundingBox[MIN_X_INDEX];
            bRightEdge = boundingBox[MAX_X_INDEX];
            bTopEdge = boundingBox[MAX_Y_INDEX];
            bBottomEdge = boundingBox[MIN_Y_INDEX];

            // discard buildings that do not intersect the current viewport
            if (rightEdge < bLeftEdge || leftEdge > bRightEdge ||
                    topEdge < bBottomEdge || bottomEdge > bTopEdge) {
                continue;
            }


            double overlapArea = intersectionArea(boundingBox, inViewport);
            // With >= the later building wins a tie. Because the maximum starts at 0, a building
            // that only touches the viewport can still be chosen.
            if (overlapArea >= maxOverlapArea) {
                maxOverlapArea = overlapArea;
                bestOverlap = b;
            }

            tempCollection.add(b);

        }

        // reorder the building list so the building best overlapping the current viewport comes first
        int indexOfBestOverlap = tempCollection.indexOf(bestOverlap);
        if (indexOfBestOverlap > 0 && tempCollection.size() > 1) {
            Collections.swap(tempCollection, 0, indexOfBestOverlap);
        }

        return buildindsInView;
    }

    /**
     * Returns the collection of Buildings
     *
     * @return Collection of Buildings
     */
    public List<Building> getCollection() {
        // Returns the list this collection holds, not a copy.
        return this.buildings;
    }



    /**
     * Gets the current Building that <em>best overlaps</em> the given viewport.
     *
     * @param inViewport LatLngBounds describing the viewport
     * @return The Building that <em>best overlaps</em> the given viewport.
     */
    public Building getCurrentBuilding(LatLngBounds inViewport) {

        if (buildings == null) {
            return null;
        }

        Building building = null;

        double maxArea = 0.0;

        double bLeftEdge;
        double bRightEdge;
        double bTopEdge;
        double bBottomEdge;

        double leftEdge;
        double rightEdge;
        double topEdge;
        double bottomEdge;

        leftEdge = inViewport.southwest.longitude;
        rightEdge = inViewport.northeast.longitude;
        topEdge = inViewport.northeast.latitude;
        bottomEdge = inViewport.southwest.latitude;

        for (Building b : buildings) {

            double[] boundingBox = b.getBoundingBoxAsArray();

            bLeftEdge = boundingBox[MIN_X_INDEX];
            bRightEdge = boundingBox[MAX_X_INDEX];
            bTopEdge = boundingBox[MAX_Y_INDEX];
            bBottomEdge = boundingBox[MIN_Y_INDEX];

            // discard buildings that do not intersect the current viewport
            if (rightEdge < bLeftEdge || leftEdge > bRightEdge ||
                    topEdge < bBottomEdge || bottomEdge > bTopEdge) {
                continue;
            }

            double overlapArea = intersectionArea(boundingBox, inViewport);

            // With >= the last building with the largest overlap wins.
            if (overlapArea >= maxArea) {
                maxArea = overlapArea;
                building = b;
            }

        }

        return building;
    }

    /**
     * Calculates the intersection area of two rectangles
     *
     * @param r1 First bounding box rectangle
     * @param r2 Second LatLngBounds rectangle
     * @return The square area of the intersection between the r1 and r2
     */
    public static double intersectionArea(double[] r1, LatLngBounds r2) {
        // Same as the LatLngBounds overload, but reads the first rectangle from a bounding-box
        // array.
        double dx = Math.min(r1[MAX_X_INDEX], r2.northeast.longitude) - Math.max(r1[MIN_X_INDEX], r2.southwest.longitude);
        double dy = Math.min(r1[MAX_Y_INDEX], r2.northeast.latitude) - Math.max(r1[MIN_Y_INDEX], r2.southwest.latitude);
        return !(dx < 0) && !(dy < 0) ? dx * dy : 0.0;
    }

    /**
     * Calculates the squared distance from a point to a given line segment.
     *
     * @param x  X value of the point
     * @param y  Y value of the point
     * @param x1 X value of the starting point of the line
     * @param y1 Y value of the starting point of the line
     * @param x2 X value of the ending point of the line
     * @param y2 Y value of the ending point of the line
     * @return The squared distance between the point and the segment
     */
    private static double distanceSquaredToSegment(double x, double y, double x1, double y1, double x2, double y2) {
        double A = x - x1;
        double B = y - y1;
        double C = x2 - x1;
        double D = y2 - y1;

        double dot = A * C + B * D;
        double len_sq = C * C + D * D;
        // param is the point's projection as a fraction along the segment. Below 0 lies before the
        // start, above 1 past the end. For a zero-length segment len_sq is 0 and param is not
        // usable, so the endpoint check below picks x1, y1. Example: point (1,1) and segment
        // (0,0)-(2,0) give dot 2, len_sq 4, param 0.5, closest point (1,0), result 1.
        double param = dot / len_sq;

        double xx;
        double yy;

        if (param < 0 || (x1 == x2 && y1 == y2)) {
            xx = x1;
            yy = y1;
        } else if (param > 1) {
            xx = x2;
            yy = y2;
        } else {
            xx = x1 + param * C;
            yy = y1 + param * D;
        }

        double dx = x - xx;
        double dy = y - yy;

        return dx * dx + dy * dy;
    }

}
