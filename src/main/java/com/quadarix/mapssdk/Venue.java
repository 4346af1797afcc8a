/*
 * Holds a venue as Gson maps it, plus accessors that derive values from those fields. Floor and
 * style defaults are computed on each call: the floor is parsed from a string, and the first style
 * entry counts as the default. The entry-point list and the bounding box are computed on first use
 * and cached in the two m-prefixed fields. Geometry queries delegate to the GeoPolygon and return
 * null or false when there is none.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * customerId and the two m-prefixed fields carry no SerializedName key. customerId is set through
 * setCustomerId, and the other two are caches filled on first use.
 */
public class Venue implements Tagged {

    static final String TAG = "u5";

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("anchor")
    private GeoPoint2 anchor;

    @SerializedName("entryPoints")
    private GeoPoint2[] entryPoints;

    @SerializedName("graphId")
    private String graphId;

    @SerializedName("defaultFloor")
    private String defaultFloor;

    @SerializedName("venueInfo")
    private VenueInfo venueInfo;

    @SerializedName("styles")
    private List<FolderEntry> styles;

    @SerializedName("floorNames")
    private HashMap<String, String> floorNames;

    @SerializedName("geometry")
    private GeoPolygon geometry;

    @SerializedName("tilesUrl")
    private String tilesUrl;

    private String customerId;

    /**
     * Fixed-size list view backed by the entryPoints array, so adding or removing through it
     * throws UnsupportedOperationException.
     */
    private List<GeoPoint2> mEntryPointsList;
	/**
	 * Cached only once geometry exists; while geometry is null, each call checks again.
	 */
	private LatLngBounds mBoundingBox;

	public GeoPoint2 getAnchor() {
        return anchor;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Example: "3" gives 3, while null or "" gives 0. "G" fails to parse, so it also gives 0 and
     * is logged only in debug mode.
     */
    public int getDefaultFloor() {
        int floor = 0;
        if ( !TextUtils.isEmpty(defaultFloor) ) {
            try {
                floor = Integer.parseInt(defaultFloor);
            } catch ( NumberFormatException e ) {
                // Not parsable as a number!
                if ( Logger.isDebugMode() )
                    Logger.LogE( TAG, String.format("Unable to parse default floor (value: %s)", defaultFloor) );
            }
        }
        return floor;
    }

    /**
     * The first style entry is treated as the default, and an empty list gives null.
     */
    public FolderEntry getDefaultMapStyle() {
        if ( styles.size() > 0 )
            return styles.get(0);
        else
            return null;
    }

    /**
     * Returns the first entry's folder, or an empty string when styles is null or empty.
     */
    public String getDefaultStyle() {
        if ( styles != null && styles.size() > 0 )
            return styles.get(0).getFolder();
        else
            return "";
    }

    public List< GeoPoint2 > getEntryPoints() {
        if ( mEntryPointsList == null ) {
            mEntryPointsList = Arrays.asList(entryPoints);
        }
        return mEntryPointsList;
    }

    public GeoPoint2[] getEntryPointsAsArray() {
        return entryPoints;
    }

    public HashMap<String, String> getFloorNames() { return floorNames; }

    public GeoPolygon getGeometry() {
        return geometry;
    }

    public String  getGraphId() { return graphId; }

    public LatLngBounds getLatLngBoundingBox() {

        // Lazy init.
        if ( mBoundingBox != null )
        	return mBoundingBox;

        if ( geometry != null ) {
            mBoundingBox = geometry.getLatLngBounds();
            return mBoundingBox;
        }

        return null;
    }

    public List< FolderEntry > getMapStyles() {
        return styles;
    }

    public String  getName() {
        return name;
    }

    public GeoPoint2 getPosition() {
        if ( geometry == null )
            return null;

        return geometry.getPosition();
    }

    /**
     * Returns the folder name of each style entry, in list order.
     */
    public List< String > getStyles() {
        final List< String > list = new ArrayList<>( styles.size() );

        for ( FolderEntry s : styles )
            list.add( s.getFolder() );

        return list;
    }

    public String  getTilesUrl() {
        return tilesUrl;
    }

    public String  getVenueId() {
        return id;
    }

    public VenueInfo getVenueInfo() {
        return venueInfo;
    }

    /**
     * Returns false when there is no geometry or no point.
     */
    public boolean isInside( GeoPoint2 point ) {
        return geometry != null && point != null && geometry.isInside(point);
    }

    /**
     * Does a linear search that relies on FolderEntry.equals.
     */
    public boolean isMapStyleValid(FolderEntry mapStyle) {
        for(FolderEntry s : styles)
            if (s.equals(mapStyle))
                return true;

        return false;
    }

    public  void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setTilesUrl(String tilesUrl) {
        this.tilesUrl = tilesUrl;
    }
    /**
     * Writes the id field, which getVenueId returns.
     */
    public void setVenueId(String venueId) {
        this.id = venueId;
    }

}
