/*
 * Models one building as parsed by Gson: identifiers, name and aliases from buildingInfo, an
 * anchor point, polygon geometry, and a map of floors keyed by z-index text. Floors are prepared
 * lazily. The first getFloors call stamps each floor with this building's id and its parsed
 * z-index, then caches the list, and getFloorByZIndex and getInitFloor both go through it. The
 * LatLngBounds box is also computed once and cached, while the marker is runtime state set from
 * outside.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Building implements Tagged {

    final static String TAG = "b2";
    @SerializedName("id")
    private String id;
    @SerializedName("administrativeId")
    private String administrativeId;
    @SerializedName("buildingInfo")
    private NamedAliases buildingInfo;
    @SerializedName("anchor")
    private GeoPoint2 anchor;
    @SerializedName("geometry")
    private GeoPolygon geometry;
    @SerializedName("floors")
    private HashMap<String, BuildingOverlay> floors;
    @SerializedName("lastModified")
    private String lastModified;
    @SerializedName("createdAt")
    private String createdAt;

    /*
        Extra properties representing runtime state
         */
    private LatLngBounds mBoundingBox;
    private Marker marker;
    private List<BuildingOverlay> mFloorList;

    public String getAdministrativeId() {
        return administrativeId;
    }


    public String[] getAliases() {
        return buildingInfo.getAliases();
    }


    public GeoPoint2 getAnchor() {
        return anchor;
    }


    /**
     * Boxes each value of the geometry's bbox array into a new list in the same order, while
     * getBoundingBoxAsArray hands back the array itself.
     */
    public List<Double> getBoundingBox() {
        double[] bbox = geometry.getBBox();
        List<Double> boundingBox = new ArrayList<>(bbox.length);
        for (double point : bbox) {
            boundingBox.add(point);
        }
        return boundingBox;
    }

    public final double[] getBoundingBoxAsArray() {
        return geometry.getBBox();
    }

    public List<List<double[]>> getCoordinates() {
        return geometry.getCoordinates();
    }

    public Perimeter getPerimeter() {
        return null;
    }

    /**
     * A zIndex of -1 becomes the key "-1". getFloors runs first so that the returned floor already
     * carries the building id and its z-index.
     */
    public BuildingOverlay getFloorByZIndex(int zIndex) {
        String key = String.valueOf(zIndex);
        if (mFloorList == null)
            getFloors();
        return floors.get(key);
    }

    public List<BuildingOverlay> getFloors() {
        // Runs on the first call only. A key that is not an integer ends the stamping loop and is
        // logged in debug mode, but the list still receives every floor.
        if (mFloorList == null) {
            String floorKey = null;
            try {
                for (String key : floors.keySet()) {
                    floorKey = key;
                    BuildingOverlay floor = floors.get(key);
                    floor.setBuildingId(id);
                    floor.setZIndex(Integer.parseInt(key));
                }
            } catch (NumberFormatException e) {
                if (Logger.isDebugMode()) {
                    Logger.LogW(TAG, " getFloors() - Floor key cannot be parsed: " + (floorKey == null ? "NULL" : floorKey));
                }
            }
            // The list follows HashMap iteration order, not z-index order.
            mFloorList = new ArrayList<>(floors.values());
        }
        return mFloorList;
    }

    public GeoPolygon getGeometry() {
        return geometry;
    }


    public String getId() {
        return id;
    }

    /**
     * Prefers the floor keyed "0", otherwise takes the first value in HashMap iteration order, and
     * returns null when there are no floors.
     */
    public BuildingOverlay getInitFloor() {
        BuildingOverlay initFloor = getFloorByZIndex(0);
        if (initFloor == null && !floors.isEmpty()) {
            BuildingOverlay[] floorsArray = floors.values().toArray(new BuildingOverlay[0]);
            initFloor = floorsArray[0];
        }
        return initFloor;
    }

    public int getInitFloorZIndex() {
        // Returns 0 both for a floor at z-index 0 and when the building has no floors.
        int rValue = 0;
        LayerItem initFloor = getInitFloor();
        if (initFloor != null) {
            rValue = initFloor.getZIndex();
        }
        return rValue;
    }

    public LatLngBounds getLatLngBoundingBox() {
        // Cached after the first computation. While geometry is null, null is returned and the
        // next call tries again.
        if (mBoundingBox != null)
            return mBoundingBox;
        if (geometry != null) {
            mBoundingBox = geometry.getLatLngBounds();
            return mBoundingBox;
        }
        return null;
    }

    public Marker getMarker() {
        return marker;
    }

    public String getName() {
        return buildingInfo.getName();
    }

    public boolean hasFloorIndex(int zIndex) {
        // Reads the raw map keys, so getFloors need not have run first.
        return floors.containsKey(String.valueOf(zIndex));
    }

    public boolean isInside(GeoPoint2 loc) {
        // Returns false when there is no geometry or it has no rings, before handing the test to
        // the polygon.
        if (geometry != null && geometry.getCoordinates().size() > 0) {
            return geometry.isInside(loc);
        }
        return false;
    }

    public void setAnchor(GeoPoint2 anchor) {
        this.anchor = anchor;
    }

    public void setMarker(Marker theMarker) {
        this.marker = theMarker;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
