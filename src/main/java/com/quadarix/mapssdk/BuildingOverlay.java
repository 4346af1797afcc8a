/*
 * Describes one building as a layer item: a polygon outline read from the JSON "geometry" field,
 * plus the tile overlay currently drawn for it and the style id that overlay was made with.
 * getOutlineAsLatLngList converts the stored [lng, lat] rings into LatLng lists once and caches
 * them. Visibility calls go to the attached tile overlay; until setOverlay attaches one,
 * setVisible does nothing and isVisible reports false.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.List;

public class BuildingOverlay extends LayerItem {
    private String buildingId;
    private String currentStyle;

    private TileOverlay tileOverlay;

    @SuppressWarnings("unused")
    @SerializedName( "geometry" )
    private GeoPolygon geometry;

    /**
     * Cache built on the first successful call to getOutlineAsLatLngList and never rebuilt, so
     * later changes to the geometry's coordinates do not show up here.
     */
    private List<List<LatLng>> geometryCoordinatesAsLatLngList;

    /**
     * Leaves geometry null, so getOutline returns null for an instance built this way unless the
     * geometry is filled from JSON.
     */
    public BuildingOverlay() {
        super("", 0);
    }

    /**
     * The third argument is ignored, and the superclass receives (id, index) in that order.
     * Geometry starts as an empty polygon rather than null.
     */
    public BuildingOverlay(int index, String id, int unused) {
        super(id, index);
        geometry = new GeoPolygon();
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(final String aId) {
        buildingId = aId;
    }

    public String getCurrentStyle() {
        return currentStyle;
    }

    public void setCurrentStyle(final String aStyle) {
        currentStyle = aStyle;
    }

    public GeoPolygon getGeometry() {
        return geometry;
    }

    /**
     * Returns the outline rings as [lng, lat] coordinate arrays, or null when there is no geometry.
     */
    public List<List<double[]>> getOutline() {
        return ( geometry != null ? geometry.getCoordinates() : null );
    }

    /**
     * Returns the outline rings as LatLng lists, built once from the geometry's [lng, lat] coordinates.
     */
    public List<List<LatLng>> getOutlineAsLatLngList() {
        // The cache is built only while it is still empty and coordinates exist. If the
        // coordinates are null, the method returns null and tries again on the next call.
        if( geometryCoordinatesAsLatLngList == null && geometry != null && geometry.getCoordinates() != null ) {
            List<List<double[]>> ringList = geometry.getCoordinates();
            geometryCoordinatesAsLatLngList = new ArrayList<>(ringList.size());
            for( List<double[]> coordList : ringList ) {
                List<LatLng> ringAsLatLngList = new ArrayList<>(coordList.size());
                for( double[] coord : coordList ) {
                    // Index 1 is latitude and index 0 is longitude, so a stored [12.5, 55.7]
                    // becomes LatLng(55.7, 12.5).
                    ringAsLatLngList.add(new LatLng(coord[1], coord[0]));
                }
                geometryCoordinatesAsLatLngList.add(ringAsLatLngList);
            }
        }
        return geometryCoordinatesAsLatLngList;
    }

    public TileOverlay getTileOverlay() {
        return tileOverlay;
    }

    public boolean isVisible() {
        if( tileOverlay != null ) {
            return tileOverlay.isVisible();
        }
        return false;
    }

    public void setVisible(boolean visible) {
        if( tileOverlay != null ) {
            tileOverlay.setVisible(visible);
        }
    }

    /**
     * Replaces the held overlay reference and records its style. Any previous overlay is only
     * dropped from this object; it is not removed from the map here.
     */
    public void setOverlay(String aStyleID, TileOverlay aTileOverlay) {
        tileOverlay = aTileOverlay;
        setCurrentStyle(aStyleID);
    }

}
