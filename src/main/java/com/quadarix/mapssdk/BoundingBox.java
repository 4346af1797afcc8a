/*
 * Holds a mutable latitude/longitude rectangle, copied from a Google Maps LatLngBounds either at
 * construction or later through update. It offers an inclusive point test and a text form that
 * does not depend on the device locale. The four public fields can also be changed directly, so
 * every method reads their current values.
 */
package com.quadarix.mapssdk;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

/**
 * Class representing a minimum area rectangle (bounding box) in WGS84 coordinates.
 */

public class BoundingBox implements Tagged
{

    public double north;
    public double east;
    public double south;
    public double west;


    /**
     * Constructs a BoundingBox object instance, based on a standard Google LatLngBounds object.
     *
     * @param bounds The bounding coordinates as a standard Google LatLngBounds object.
     */
    public BoundingBox( LatLngBounds bounds )
    {
        this.north = bounds.northeast.latitude;
        this.east = bounds.northeast.longitude;
        this.south = bounds.southwest.latitude;
        this.west = bounds.southwest.longitude;
    }


    /**
     * Checks to see if location is inside the bounding box.
     * @param point The location to be checked for inclusion in the bounding box.
     * @return True, if location is inside the bounding box.
     */
    public boolean isInside( GeoPoint2 point )
    {
        double lat = point.getLat(), lng = point.getLng();

        // All four comparisons are inclusive, so a point on an edge counts as inside: with south
        // 10, north 20, west 30 and east 40, the point (20, 35) returns true and (20.1, 35)
        // returns false.
        return ( lat <= this.north && lat >= this.south )
                && ( lng <= this.east && lng >= this.west );
    }


    /**
     * Converts the bounding box coordinates in a URL compatible value list, in the order of:
     * south, west, north, east, using the following format: %.10f,%.10f,%.10f,%.10f
     *
     * @return The URL compatible value list.
     */
    public String toUrlValue()
    {
        // Locale.US forces a dot as decimal separator, because a locale that writes commas would
        // break the comma-separated list; south 1.5 is written as 1.5000000000.
        return String.format( Locale.US, "%.10f,%.10f,%.10f,%.10f", this.south, this.west, this.north, this.east );
    }


    /**
     *
     * Update the bounding box with new coordinates.
     *
     * @param newBounds New bounding box coordinates.
     */
    public void update( LatLngBounds newBounds )
    {
        this.north = newBounds.northeast.latitude;
        this.east = newBounds.northeast.longitude;
        this.south = newBounds.southwest.latitude;
        this.west = newBounds.southwest.longitude;

    }

}
