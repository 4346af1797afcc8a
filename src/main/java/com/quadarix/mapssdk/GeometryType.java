/*
 * Gson-mapped holder of a feature's geometry kind, keeping both the JSON "type" string (one of
 * POINT, POLYGON or GEOJSON) and a numeric code from the TYPE_ constants, as two separate fields
 * with no conversion between them here.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * This class determines the type of geometry in an {@link LocationFeature} - POINT, POLYGON or GEOJSON.
 */

@SuppressWarnings( "unused" )
public class GeometryType implements Tagged
{
    /**
     * The Geometry type string for POINT features
     */
    public static final String POINT = "Point";

    /**
     * The Geometry type string for POLYGON features
     */
    public static final String POLYGON = "Polygon";

    /**
     * The Geometry type string for GEOJSON features
     */
    public static final String GEOJSON = "Geojson";


    /**
     * The Geometry type int for POINT features
     */
    public static final int TYPE_POINT = 0;

    /**
     * The Geometry type int for POLYGON features
     */
    public static final int TYPE_POLYGON = 1;

    /**
     * The Geometry type int for GEOJSON features
     */
    public static final int TYPE_GEOJSON = 2;


    public static final float POINT_AREA = 0.5f;


    @SerializedName( "type" )
    protected String type;

    /**
     * Package-private with no setter here, so it stays 0, equal to TYPE_POINT, until code in the
     * same package assigns it.
     */
    int iType;


    /**
     * Get the geometry type int for this {@link LocationFeature}.
     *
     * @return the type int
     */
    public int getIType()
    {
        return iType;
    }


    /**
     * Get the type string
     *
     * @return the type string
     */
    public String getType()
    {
        return type;
    }
}
