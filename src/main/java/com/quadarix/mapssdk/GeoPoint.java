package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import com.google.android.gms.maps.model.LatLng;

/**
 *
 * Model class for geographic coordinates.
 *
 */
public class GeoPoint  implements Tagged {

    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    @SerializedName("zLevel")
    private double zLevel;

    @SerializedName("floor_name")
    private String floor_name;

    /**
     * Mean Earth radius in meters, which is 6,371 km.
     */
    private final static double EARTH_MEAN_RADIUS = 6371.0D * 1000.0D;

    /*
     *
     * Constructor
     *
     * @param latitude Latitude coord
     * @param longitude Longitude coord
     * @param zLevel Floor index of point
     *
     */
    public GeoPoint(double latitude, double longitude, double zLevel) {
        this.lat = latitude;
        this.lng = longitude;
        this.zLevel = zLevel;
    }

    /**
     * Constructor
     *
     * @param p Point to convert to GeoPoint.
     */
    public GeoPoint(GeoPoint2 p) {
        // The GeoPoint2 z-index becomes zLevel. The floor name is not copied.
        this.lat = p.getLat();
        this.lng = p.getLng();
        this.zLevel = p.getZIndex();
    }

    /**
     * Calculates the bearing from this GeoPoint to the destination GeoPoint.
     * The floors are ignored.
     *
     * @param destination The destination GeoPoint
     * @return Bearing in degrees
     */
    public double bearing(GeoPoint destination) {
        // Initial great-circle bearing, with 0 pointing north and angles growing clockwise. atan2
        // gives -180 to 180, and adding 360 then taking % 360 maps that to 0 up to 360. For
        // example, -90 becomes 270, which is west.
        double RAD = Math.PI / 180;
        double lat1 = this.lat * RAD;
        double lat2 = destination.getLat() * RAD;
        double dLng = (destination.getLng() - this.lng) * RAD;
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return ((Math.atan2(y, x) * (180 / Math.PI)) + 360) % 360;
    }


    /**
     * Converts degrees to radians.
     *
     * @param deg Value in degrees.
     * @return Value in radians.
     */
    public static double getRad(double deg) {
        return deg * (Math.PI / 180D);
    }

    /**
     * Caculates the distance in meters from this GeoPoint to the
     * destination GeoPoint. The floors are ignored.
     *
     * @param destination The destination GeoPoint
     * @return Distance in meters
     */
    public double distanceTo(GeoPoint destination) {
        // Haversine formula on a sphere of EARTH_MEAN_RADIUS. One degree of latitude comes to
        // about 6,371,000 × π/180 ≈ 111,195 m. zLevel plays no part.
        double lat = getRad(destination.getLat() - this.lat);
        double lng = getRad(destination.getLng() - this.lng);
        double a =
                Math.sin(lat * 0.5D) * Math.sin(lat * 0.5D)
                        +
                        Math.cos(getRad(this.lat)) * Math.cos(getRad(destination.lat))
                                *
                                Math.sin(lng * 0.5D) * Math.sin(lng * 0.5D);

        return EARTH_MEAN_RADIUS * 2D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
    }


    public String getFloorName() {
        return floor_name;
    }


    /**
     * Get the Latitude coordinate.
     *
     * @return Latitude coordinate value in degrees.
     */
    public double getLat() {
        return lat;
    }

    /**
     * Converts this GeoPoint to a LatLng instance
     *
     * @return The corresponding LatLng instance
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }


    /**
     * Get the Longitude coordinate.
     *
     * @return Longitude coordinate value in degrees.
     */
    public double getLng() {
        return lng;
    }


    /**
     * Get the ZIndex of the point. ZIndex refers to a floor index number.
     *
     * @return Floor index of the point or a fractal value if a point between floors.
     */
    public double getzIndex() {
        return zLevel;
    }


    public void setFloorName(String name) {
        this.floor_name = name;
    }


    /**
     * Set the Latitude coordinate.
     *
     * @param value Latitude coordinate value in degrees.
     */
    public void setLat(double value) {
        this.lat = value;
    }


    /**
     * Set the Longitude coordinate.
     *
     * @param value Longitude coordinate value in degrees.
     */
    public void setLng(double value) {
        this.lng = value;
    }


    /**
     * Set the ZIndex of the point. ZIndex refers to a floor index number.
     *
     * @param zIndex Floor Index number
     */
    public void setzIndex(double zIndex) {
        this.zLevel = zIndex;
    }


    @Override
    public String toString() {
        return super.toString();
    }

}
