package com.quadarix.mapssdk;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

@SuppressWarnings("unused")
public class GeoPoint2 extends GeometryType{

    /**
     * Mean Earth radius in metres, so distanceTo returns metres.
     */
    private static final double EARTH_MEAN_RADIUS =   6371e3;// (metres) 


    /**
     * Used both as metres of horizontal distance and as units of z difference in equals.
     */
    public static final double EQUAL_POINT_MAX_DISTANCE = 1.0;
    public static final int DEFAULT_ZINDEX = 0;


    /**
     * Coordinates are always stored longitude first, latitude second, then optional z, whatever
     * order the arguments use.
     */
    public GeoPoint2(double lat, double lng, double z) {
        super();
        type = "Point";
        assignCoords(lat,lng,z);
    }

    @SuppressWarnings("WeakerAccess")
    public GeoPoint2(double[] coords){
        super();
        type = "Point";
        // Keeps the caller's array itself, so later writes into it change this point.
        coordinates = coords;
        latLng = null;

    }


    public GeoPoint2(double lat, double lng){
        super();
        type = "Point";
        assignCoords(lat,lng);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public GeoPoint2(String latitudeString, String longitudeString,String zIndexString){
        super();
        type = "Point";
        assignCoords(Double.parseDouble(latitudeString),
                Double.parseDouble(longitudeString),
                Double.parseDouble(zIndexString));
    }

    /**
     * Expects "lat,lng" or "lat,lng,z"; fewer than two parts throws ArrayIndexOutOfBoundsException
     * and parts past the third are ignored.
     */
    public GeoPoint2(String geoPointString){
        super();
        type = "Point";
        String[] elementArray = geoPointString.split(",");

        if(Logger.isDebugMode())
            Logger.Assert(elementArray.length > 1,"elementArray not set");

        if(elementArray.length > 2){
            assignCoords(Double.parseDouble(elementArray[0]),
                        Double.parseDouble(elementArray[1]),
                        Double.parseDouble(elementArray[2]));

        }
        else {

            assignCoords(Double.parseDouble(elementArray[0]),
                        Double.parseDouble(elementArray[1]));
        }
    }

    public GeoPoint2(LatLng latLng){
        super();
        type = "Point";
        assignCoords(latLng.latitude, latLng.longitude);
    }

    /** Copy constructor */
    public GeoPoint2(GeoPoint2 from){
        super();
        // The tag is shared, not copied; the new array always has three elements, with z 0.0 if
        // the source had none.
        type = from.getType();
        tag = from.getTag();
        assignCoords(from.getLat(),from.getLng(),from.getZ());
    }

    public GeoPoint2(Location location){
        super();
        type = "Point";
        // Altitude becomes z, and 0.0 stands in when the fix has none, so the array always has
        // three elements.
        assignCoords(location.getLatitude(),location.getLongitude(),location.hasAltitude()?location.getAltitude():0.0);
    }

    /**
     * Default constructor
     */
    @SuppressWarnings("unused")
    public GeoPoint2() {
        super();
        type = "Point";
        iType = 0;
        coordinates = new double[]{0.0, 0.0};
        latLng = null;
    }

    protected  @SerializedName("coordinates") double[] coordinates;

    /**
     * Cached view of coordinates built lazily by getLatLng; every write to coordinates must reset
     * it to null.
     */
    private  LatLng latLng;
    private Object tag;

    /**
     * Get LatLng representation of the GeoPoint2
     */
    @Deprecated
    public LatLng getGLatLng() {
        return getLatLng();
    }

    /**
     * Set LatLng representation of the GeoPoint2
     * Calls {@link #setLatLng(LatLng)} internally
     */
    @Deprecated
    public void setGLatLng(LatLng latLng) {
        setLatLng(latLng);
    }

    /**
     * Set the position of the GeoPoint2 from a LatLng
     */
    public void setLatLng(LatLng latLng) {
        if (coordinates == null) {
            // Only a point with no array yet ends up two-dimensional here; an existing z is kept
            // otherwise.
            coordinates = new double[]{latLng.longitude, latLng.latitude};
        } else {
            coordinates[1] = latLng.latitude;
            coordinates[0] = latLng.longitude;
        }
        this.latLng = null;
    }

    /**
     * Get latitude of GeoPoint2
     */
    public double getLat() {
        return coordinates[1]; 
    }

    /**
     * Set the latitude of the GeoPoint2
     */
    public void setLat(double lat) {
        coordinates[1] = lat;
        latLng = null;
    }

    /**
     * Get the longitude of the GeoPoint2
     */
    public double getLng() {
        return coordinates[0];
    }

    /**
     * Set the longitude of the GeoPoint2
     */
    public void setLng(double lng) {
        coordinates[0] = lng;
        latLng = null;
    }

    /**
     * Get the z value of the GeoPoint2
     */
    public double getZ() { 
        // A two-element point reports z as 0.0.
        return (coordinates.length>2) ? coordinates[2] : 0.0;       
    }

    /**
     * Set the z value of the GeoPoint2
     */
    public void setZ(double z) {
        // Grows a two-element point to three so z has a slot; lat and lng are kept.
        if(coordinates.length == 2){
            coordinates = Arrays.copyOf(coordinates, 3);
        }
        coordinates[2] = z;
        latLng = null;
    }

    /**
     * Get the z-index (rounded z value) of the GeoPoint2
     */
    public int getZIndex() {
        // Math.round rounds half up: z 2.5 gives 3, z -2.5 gives -2.
        return (int) Math.round(getZ());
    }
    
    /**
     * Get GeoPoint2 as LatLng
     */
    public LatLng getLatLng() {
        if (latLng == null)
            latLng = new LatLng(coordinates[1], coordinates[0]);

        return latLng;
    }

    @Deprecated
    public double lat() {
        return getLat();
    }

    @Deprecated
    public double lng() {
        return getLng();
    }

    @Deprecated
    public double z() {
        return getZ();
    }
    
    /**
     * Get GeoPoint2 as String
     * @return	 coordinates as string.
     */
    public String getCoordinatesAsString() {
        // The cast truncates rather than rounds, so z 2.7 prints as 2 while getZIndex returns 3.
        if (coordinates.length > 2) return TextUtil.CoordToString(getLat(),getLng(),(int) getZ());
        return TextUtil.CoordToString(getLat(), getLng());
    }

    /**
     * Get attached data-tag
     * @return	 object, null if not yet defined.
     */
    public Object getTag(){
        return tag;
    }

    /**
     * Attach a data-tag (object) to the GeoPoint2
     */
    public void setTag(Object tag){
        this.tag = tag;
    }

    /**
     * Get the coordinates as double-array.
     * @return  double array where [0]=longitude, [1]=latitude and, if present, [2]=z
     */
    public double[] getCoordinates(){
        // Returns the live array; after writing into it, call setCoordinates so the cached LatLng
        // is rebuilt.
        return coordinates;
    }

    /**
     * Implicitly sets the coordinates!
     */
    public void setCoordinates(double[] coords){
        coordinates = coords;
        latLng = null;
    }
    
    /**
     * Checks if this GeoPoint2 equals targetPoint
     * @return	 true if the points are equal
     */
    public boolean equals(GeoPoint2 targetPoint){

        // distance smaller than EQUAL_POINT_MAX_DISTANCE is a match
        return  (Double.compare(SphericalArea.computeDistanceBetween(getLatLng(),targetPoint.getLatLng()), EQUAL_POINT_MAX_DISTANCE) < 0) &&
                (Math.abs(getZ() - targetPoint.getZ()) < EQUAL_POINT_MAX_DISTANCE);
    }

    // Calculates the angle between the point and another point

    public double angleBetween(GeoPoint2 v) {
        // Initial bearing from this point to v in degrees, clockwise from north, in [0, 360); z is
        // ignored. Heading east along the equator gives 90.
        double lat1 = getLat();
        double lng1 = getLng();
        double lat2 = v.getLat();
        double lng2 = v.getLng();

        double y = Math.sin(getRad(lng2 - lng1)) * Math.cos(getRad(lat2));

        double x =
                (Math.cos(getRad(lat1)) * Math.sin(getRad(lat2))) -
                        (Math.sin(getRad(lat1)) * Math.cos(getRad(lat2)) * Math
                                .cos(getRad(lng2 - lng1)));

        // And convert from radians to degrees
        return (Math.atan2(y, x) * (180/Math.PI) + 360) % 360;
    }

    // Calculates the distance between the point and another point
    public double distanceTo(GeoPoint2 v) {
        // Haversine great-circle distance in metres, ignoring z; one degree of latitude gives
        // about 111195 m.
        double lat1 = getLat();
        double lng1 = getLng();
        double lat2 = v.getLat();
        double lng2 = v.getLng();

        double latDiff = getRad(lat2 - lat1);
        double lngDiff = getRad(lng2 - lng1);

        double a = Math.sin(latDiff * 0.5) * Math.sin(latDiff * 0.5) +
                Math.cos(getRad(lat1)) * Math.cos(getRad(lat2)) *
                        Math.sin(lngDiff * 0.5) * Math.sin(lngDiff * 0.5);

        return  2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)) * EARTH_MEAN_RADIUS;
    }

    private void assignCoords(double lat, double lng, double z) {
        coordinates = new double[]{lng, lat, z};
        latLng = null;
    }

    private void assignCoords(double lat, double lng) {
        coordinates = new double[]{lng, lat};
        latLng = null;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }

    public static double getRad(double d) {
        // Degrees to radians: 180 gives pi.
        return d * (Math.PI / 180.0);
    }
    
}
