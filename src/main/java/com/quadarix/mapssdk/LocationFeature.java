/*
 * A map location modelled as a GeoJSON-style feature: an id, a geometry (a point, or a polygon
 * when iType is 1, whose position then comes from the "anchor" property) and a LocationModel of
 * properties. It also holds runtime map state: a Google Maps Marker, a display rule, visibility
 * and category flags. Setters write into the model, mirror the change onto an attached marker, and
 * OR a bit into rFlags so that renderers can tell which parts changed; RFLAG_RENDERER_FILTER picks
 * the bits relevant to them. updateView uses camera zoom, floor, building membership and the
 * display rule to show or hide the marker, and applies the rule to the marker on its first show.
 * getProperty and setProperty map string keys onto model fields.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.mapssdk.error.SdkException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A geographical location specified as a GeoJson geometry with associated properties
 */
public class LocationFeature implements MapLocation {

    /**
     * Set by the copy constructor when "building" is non-null, and by setProperty("building") even
     * for a null value. updateView hides such locations when another floor is viewed.
     */
    private boolean mIsInsideBuilding;
    /**
     * True when any category equals "Building", ignoring case. updateView shows such locations
     * regardless of floor or display rule.
     */
    private boolean mIsBuildingCategory;

    /**
     * renderer flags
     * these are set when the properties they represent change (through a setter) and
     * each renderer uses a filter to know which parts of their rendering that needs updating
    */
    int rFlags;
    /**
     * Each flag is a distinct bit, so several changes add up in rFlags: a name change then a floor
     * change gives 8 | 16 = 24.
     */
    static final int RFLAG_CHANGED_TYPE =       1<<0;
    static final int RFLAG_CHANGED_DR =         1<<1;
    static final int RFLAG_CHANGED_MARKER =     1<<2;
    static final int RFLAG_CHANGED_NAME =       1<<3;
    static final int RFLAG_CHANGED_FLOOR =      1<<4;
    static final int RFLAG_CHANGED_POSITION =   1<<5;
    static final int RFLAG_CHANGED_VISIBILITY = 1<<6;
    static final int RFLAG_CHANGED_FIELD =      1<<7;
    static final int RFLAG_CHANGED_CATEGORY =   1<<8;

    /**
     * Position, field and category bits are left out, so the filter is 1|2|4|8|16|64 = 95.
     */
    static final int RFLAG_RENDERER_FILTER = RFLAG_CHANGED_TYPE | RFLAG_CHANGED_DR |
                                             RFLAG_CHANGED_MARKER |
                                             RFLAG_CHANGED_NAME | RFLAG_CHANGED_FLOOR |
                                             RFLAG_CHANGED_VISIBILITY;

    static final String TAG = LocationFeature.class.getSimpleName();

    /**
     * Location Id
     */
    @SerializedName("id")
    private String mId;
    /**
     * A string to classify different types of MapLocation objects
     */
    @SerializedName("type")
    private String mType;
    /**
     * A geometry object which can represent a point or polygon location
     */
    @SerializedName("geometry")
    private GeometryType mGeometry;
    /**
     * Properties associated with this MapLocation object.
     */
    @SerializedName("properties")
    private LocationModel mProperties;

    /**
     * When empty, getCategories fills this from the keys of the properties' categories map.
     */
    private String[] mCategories;

    private LocationDisplayRule mDisplayRule;
    private Marker mMarker;
    /**
     * Cleared by setDisplayRule, so that the next updateView which shows the marker applies the
     * rule again.
     */
    private boolean mMarkerHasBeenSetup;
    private boolean mVisible;

    /**
     * Creates an instance initializing it with a generated location ID
     */
    public LocationFeature(){
        // mProperties and mGeometry must exist before setFloorIndex, because it writes both the
        // model floor and the point's Z. rFlags is reset afterwards so that this setup floor
        // change is not reported.
        mId = TextUtil.GenerateQuadaRixId();
        mType = "Feature";
        mGeometry = new GeoPoint2();
        mProperties = new LocationModel();
        mCategories = new String[0];
        setFloorIndex(0);
        rFlags = 0;
    }

    /**
     * Name, point and type go through the setters, and properties, categories and display rule are
     * then taken from the other location. The building-category and inside-building flags are
     * recomputed from the taken values.
     */
    public LocationFeature(MapLocation other){
        this();
        mId = other.getId();
        setName(other.getName());
        setPoint(other.getPoint());
        setType(other.getType());
        mProperties = other.getProperties();
        mCategories = other.getCategories();
        mDisplayRule = other.getDisplayRule();
        checkBuildingCategory();
        String building = (String)getProperty("building");
        mIsInsideBuilding = (building != null);
    }

    /**
     * Creates an instance initializing it with name, id and a geoPoint
     * @param id Location ID.
     * @param pos A GeoPoint2 containing the coordinates of the Location.
     * @param name Name of the Location.
     */
    public LocationFeature( String id, GeoPoint2 pos, String name){
        this();
        mId = id;
        setName(name);
        // Floor is Z rounded half up (2.6 gives 3, -0.5 gives 0). It runs before the assignment
        // below, so Z is written to the default point and pos keeps its own unrounded Z.
        setFloorIndex((int)Math.round(pos.getZ()));
        mGeometry = pos;
    }

    public LocationFeature( GeoPoint2 pos, String name){
        this();
        setName(name);
        setFloorIndex((int)Math.round(pos.getZ()));
        mGeometry = pos;
    }

    public LocationFeature( String id, String name){
        this();
        mId = id;
        setName(name);
    }

    public LocationFeature(String id){
        this();
        mId = id;
    }

    /**
     * Replaces all categories with this one and updates the Building flag directly.
     */
    public void setCategory( String category ) {
        mCategories = new String[]{ category };
        mIsBuildingCategory = category.equalsIgnoreCase( "Building" );
        rFlags |= RFLAG_CHANGED_CATEGORY;
    }

    @Override
    public void setCategories( String[] categories ) {
        mCategories = categories;
        checkBuildingCategory();
        rFlags |= RFLAG_CHANGED_CATEGORY;
    }

    /**
     * Case-insensitive match; a null array yields false.
     */
    public boolean isOfCategory( String category ) {
        if( mCategories != null ) {
            for( String cat : mCategories ) {
                if( cat.equalsIgnoreCase( category ) )
                    return true;
            }
        }

        return false;
    }

    private void checkBuildingCategory() {
        mIsBuildingCategory = false;
        for (String categoryName : mCategories ) {
            if( categoryName.equalsIgnoreCase( "Building" )) {
                mIsBuildingCategory = true;
                break;
            }
        }
    }

    @Override
    public boolean equals(Object l2){
        // Equality is by id alone, ignoring geometry and properties; hashCode uses the same id, so
        // the two stay consistent.
        MapLocation l1 = (MapLocation) l2;
        return l1.getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        String id = getId();
        return (id != null) ? id.hashCode() : 0;
    }

    @Override
    public String[] getCategories() {
        // When the array is empty, categories are derived from the keys of the properties'
        // categories map, in HashMap iteration order. Going through setCategories also raises the
        // category flag, so this getter can mark a change.
        if (mCategories == null || mCategories.length == 0 ){
            HashMap<String,String> cats = mProperties.categories;
            if ( cats != null && cats.size() > 0 ) {
                List<String> catList = Collections.list( Collections.enumeration( mProperties.categories.keySet() ) );
                setCategories( catList.toArray( new String[0] ) );
            }
        }

        return mCategories;
    }

    @Override
    public LocationDisplayRule getDisplayRule() {
        return mDisplayRule;
    }

    @Override
    public FeatureField getField(String name) {
        HashMap<String, FeatureField> fields = getProperties().fields;
        return (fields != null) ? fields.get(name) : null;
    }

    @Override
    public int getFloorIndex() {
        // The model floor wins; the point's Z index is used only when no floor is stored.
        Integer floor = mProperties.floor;
        if (floor == null)
            return getPoint().getZIndex();

        return floor;
    }

    @Override
    public String getFloorName() {
        String floorName = mProperties.floorName;
        if (floorName != null)
            return floorName;

        // The fallback name is the rounded Z as text: Z 1.4 gives "1".
        return "" + (int)Math.round( getPoint().getZ() );
    }

    @Override
    public GeometryType getGeometry() {
        return mGeometry;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public LatLng getLatLng() {
        // If not a polygon (type 1), return geometry coordinate as a lat-lng
        if( mGeometry.iType != 1 ) {
            return ((GeoPoint2) mGeometry).getLatLng();
        }
        // Polygons use their anchor point
        else {
            GeoPoint2 point = (GeoPoint2) getProperty("anchor");
            if( point != null ) {
                return (point).getLatLng();
            }
        }

        // A polygon without an anchor gives (0, 0) here, whereas getPoint throws in debug mode.
        return new LatLng( 0, 0 );
    }

    @Override
    public Marker getMarker() {
        return mMarker;
    }

    @Override
    public String getName() {
        return mProperties.name;
    }

    @Override
    public GeoPoint2 getPoint() {
        GeoPoint2 point;
        // If not a polygon (type 1), return geometry coordinate
        if( mGeometry.iType != 1 ) {
            point = (GeoPoint2) mGeometry;
        }
        // Polygons use their anchor point
        else {
            point = (GeoPoint2)getProperty("anchor");
            // A missing anchor throws SdkException in debug mode; otherwise it becomes a (0, 0)
            // point and an error is logged.
            if( point == null ) {
                if( Logger.isDebugMode() ) {
                    throw new SdkException( "getPoint() - No anchor found for this Location's polygon. Name: " + getName() + ", id: " + getId() );
                }
                point = new GeoPoint2( 0,0 );
                Logger.LogE( TAG, "getPoint() - No anchor found for this Location's polygon. Name: " + getName() + ", id: " + getId() );
            }
        }

        // If the point has no 3rd dimension, set the floor Z
        if( point.coordinates.length < 3) {
            // A two-coordinate point gets its Z from the "floor" property: Integer 2 becomes "2"
            // and parses back to 2. Missing or non-numeric text leaves 0.
            int floorZ = 0;

            String floorStr = getStringProperty( "floor" );
            if( !TextUtils.isEmpty(floorStr) ) {
                try {
                    floorZ = Integer.parseInt( floorStr );
                }
                catch( NumberFormatException e ) {
                    if( Logger.isDebugMode() ) {
                        Logger.LogW( TAG, "getPoint() - No floor set, setting to 0 as default - Exception: " + e.toString() );
                    }
                }
            }

            point.setZ( floorZ );
        }

        return point;
    }

    @Override
    public LocationModel getProperties() {
        return mProperties;
    }

    @Override
    public Object getProperty(String name) {
        // Keys are exact and case-sensitive ("imageurl" is all lower case). An unknown key returns
        // null, so has() and getStringProperty treat it as absent.
        switch( name ) {
            case "name":                        return mProperties.name;
            case "aliases":                     return mProperties.aliases;
            case "categories":                  return mProperties.categories;
            case "floor":                       return mProperties.floor;
            case "floorName":                   return mProperties.floorName;
            case "building":                    return mProperties.building;
            case "venue":                       return mProperties.venue;
            case "displayRule":                 return mProperties.displayRule;
            case "type":                        return mProperties.type;
            case "description":                 return mProperties.description;
            case "roomId":                      return mProperties.roomId;
            case "fields":                      return mProperties.fields;
            case "activeFrom":                  return mProperties.activeFrom;
            case "activeTo":                    return mProperties.activeTo;
            case "contact":                     return mProperties.contact;
            case "imageurl":                    return mProperties.imageurl;
            case "locationType":                return mProperties.locationType;
            case "mapElement":                  return mProperties.mapElement;
            case "anchor":                      return mProperties.anchor;
            default:
                if( Logger.isDebugMode() ) {
                    Logger.LogW( TAG, "getProperty( " + name + " ) -> Unknown property key" );
                }
                return null;
        }
    }

    /**
     * Get the room ID for this location.
     * @return the room ID
    */
    @Override
    public String getRoomId() {
        return mProperties.roomId;
    }

    @Override
    public String getStringProperty( String propertyName ){
        Object p = getProperty( propertyName );
        // Any stored value is turned into text with toString: an Integer floor 3 becomes "3".
        return (p==null)? null : p.toString();
    }

    @Override
    public String getType() {
        return mProperties.type;
    }

    @Override
    public boolean has(String name) {
        return getProperty(name) != null;
    }

    @Override
    public void hide() {
        if( mMarker != null ) {
            mMarker.setVisible( false );
        }
        mVisible = false;
    }

    @Override
    public boolean isMarkerSetup() {
        return mMarkerHasBeenSetup;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void removeFromMap() {
        if( Logger.isDebugMode() ) {
            // Only a debug assertion; otherwise nothing happens.
            Logger.Assert( false, "NOT IMPLEMENTED" );
        }
    }

    @Override
    public void setDisplayRule(LocationDisplayRule displayRule) {
        mDisplayRule = displayRule;
        boolean showLocation = true;
        // Without a marker, showLocation stays true even for a null rule; with a marker, a null
        // rule hides it and marks the location not visible.
        if( mMarker != null ) {
            if (displayRule == null) {
                mMarker.setVisible( false );
                showLocation = false;
            } else {
                MarkerIcons.applyDisplayRuleToMarker( displayRule, mMarker, this);
            }
        }
        mMarkerHasBeenSetup = false;
        setVisible( showLocation );
        rFlags |= RFLAG_CHANGED_DR;
    }

    protected void setFloorIndex(int index){
        Integer oldIndex = mProperties.floor;

        // Only an actual change writes the floor, sets the point's Z and raises the floor flag.
        // The null check comes first because comparing a null Integer with an int would unbox and
        // throw.
        if (oldIndex == null || oldIndex != index) {
            mProperties.floor = index;

            // For a polygon this writes Z onto the anchor; with no anchor in debug mode, getPoint
            // throws.
            getPoint().setZ(index);

            rFlags |= RFLAG_CHANGED_FLOOR;
        }
    }

    @Override
    public void setLatLng(LatLng pos){

        // A point geometry moves itself, while a polygon gets a new anchor; the floor index is not
        // touched.
        if( mGeometry.iType != 1 ) {
            GeoPoint2 gp = (GeoPoint2) mGeometry;
            gp.setLatLng(pos);
        }
        else {
            setProperty( "anchor", new GeoPoint2( pos ) );
        }

        if( mMarker != null )
            mMarker.setPosition(pos);

        rFlags |= RFLAG_CHANGED_POSITION;
    }

    @Override
    public void setMarker(Marker marker) {
        mMarker = marker;
        rFlags |= RFLAG_CHANGED_MARKER;
    }

    @Override
    public void setMarkerAsSetup( boolean setup ) {
        mMarkerHasBeenSetup = setup;
    }

    @Override
    public void setName(String newName) {
        String oldName = mProperties.name;

        // Null-aware comparison: null to non-null and the reverse both count as changes. The
        // marker title follows the new name.
        if ((newName != null) ? !newName.equals(oldName) : (oldName != null)) {
            mProperties.name = newName;
            if (mMarker != null) mMarker.setTitle(newName);
            rFlags |= RFLAG_CHANGED_NAME;
        }
    }

    @Override
    public void setPoint(GeoPoint2 point){
        // Math.round rounds half up: 100.5 gives 101 and 100.4 gives 100. The floor is written
        // into the old geometry, which is then replaced by point.
        setFloorIndex( (int)Math.round(point.getZ()) ); // Note that ints are normally rounded down: 100.6 -> 100
        mGeometry = point;
        if( mMarker != null )
            mMarker.setPosition( point.getLatLng() );
        rFlags |= RFLAG_CHANGED_POSITION;
    }

    @Override
    public void setProperty(String name, Object value) {
        switch( name ) {
            // Unlike setName, null becomes "", no marker update happens, and no flag is raised.
            // Each cast throws ClassCastException for a value of the wrong type.
            case "name":                     mProperties.name = (value != null)? value.toString() : ""; return;
            case "aliases":                  mProperties.aliases = (List<String>)value; return;
            case "categories":               mProperties.categories = (HashMap<String, String>)value; return;
            case "floor":                    mProperties.floor = (Integer)value; return;
            case "floorName":                mProperties.floorName = (String)value; return;
            case "building":                 mProperties.building = (String)value;
                                             // The inside-building flag turns on for any value,
                                             // null included.
                                             mIsInsideBuilding = true; return;
            case "venue":                    mProperties.venue = (String)value; return;
            case "displayRule":              mProperties.displayRule = (DisplayRule)value; return;
            case "type":                     mProperties.type = (String)value; return;
            case "description":              mProperties.description = (String)value; return;
            case "roomId":                   mProperties.roomId = (String)value; return;
            // Only "fields" raises a change flag among these keys.
            case "fields":                   mProperties.fields = (HashMap<String, FeatureField>)value; rFlags |= RFLAG_CHANGED_FIELD; return;
            case "contact":                  mProperties.contact = (HashMap<String, String>)value; return;
            case "activeFrom":               mProperties.activeFrom = (Long)value; return;
            case "activeTo":                 mProperties.activeTo = (Long)value; return;
            case "imageurl" : mProperties.imageurl = (String)value; return;
            case "locationType" : mProperties.locationType = (String)value; return;
            case "mapElement" : mProperties.mapElement = (String)value; return;
            case "anchor" : mProperties.anchor = (GeoPoint2)value; return;
            default:
                if( Logger.isDebugMode() ) {
                    Logger.LogW( TAG, "setProperty( " + name + " ) -> Unknown property key" );
                }
        }
    }

    @Override
    public void setType(String type) {
        String oldType = mProperties.type;

        // A null old type always counts as a change.
        if ((oldType == null) || (!oldType.equals(type))) {
            mProperties.type = type;
            rFlags |= RFLAG_CHANGED_TYPE;
        }
    }

    @Override
    public void setVisible( boolean visible ) {
        // Acts only on a real change. When showing a marker that is already visible, it is hidden
        // first and then shown.
        if( mVisible != visible ) {
            mVisible = visible;
            if (mMarker != null) {
                if( visible && mMarker.isVisible() )
                    mMarker.setVisible(false);
                mMarker.setVisible(visible);
            }
            rFlags |= RFLAG_CHANGED_VISIBILITY;
        }
    }

    @Override
    public void show() {
        // Unlike setVisible, there is no change check and no flag is raised.
        if( mMarker != null ) {
            mMarker.setVisible( true );
        }
        mVisible = true;
    }

    @Override
    public String toString() {
        // Object's toString uses hashCode, which is overridden, so the text carries the class name
        // and the id's hash.
        return super.toString();
    }

    @Override
    public void updateView(GoogleMap googleMap) {
        // Passing the location's own floor makes the other-floor check false.
        updateView(googleMap, getFloorIndex());
    }

    @Override
    public void updateView( GoogleMap map, int floor ) {
        // Zoom 0 is passed but ignored; visibility uses the camera's zoom.
        updateView( map, floor, 0 );
    }

    @Deprecated // The zoom param is ignored, use + updateView( GoogleMap map, int floor ) instead
    @Override
    public void updateView(GoogleMap map, int floor, int zoom ) {
        CameraPosition cameraPosition = map.getCameraPosition();
        boolean hasMarker = (mMarker != null);
        // True when the viewed floor differs from this location's floor and the location is inside
        // a building.
        boolean inSameBuilding = floor != getFloorIndex() && mIsInsideBuilding;
        // Counts as displayed only when mVisible is set and an attached marker is visible.
        boolean hasDisplayed = mVisible && hasMarker && mMarker.isVisible();

        LocationDisplayRule dr = mDisplayRule;
        // Building-category locations always show. Otherwise a display rule must accept the camera
        // zoom and the location must not be hidden by the floor check: on floor 1, viewing floor
        // 2, inside a building, it hides.
        boolean showLocation = mIsBuildingCategory || ( !inSameBuilding  && dr != null && dr.show(cameraPosition.zoom) );
        if( !showLocation ) {
            hide();
        }
        else {
            // Nothing is redone when the location is already displayed; the rule is applied to the
            // marker only on the first show after a reset.
            if( !hasDisplayed ) {
                if( hasMarker && !mMarkerHasBeenSetup  ) {
                    MarkerIcons.applyDisplayRuleToMarker( dr, mMarker, this);
                    mMarkerHasBeenSetup = true;
                }
                show();
            }
        }
    }
}
