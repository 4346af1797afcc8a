package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a location that has a name and a geographic position
 *
 */
public class NamedLocation implements Tagged {

    @SerializedName("location")
    private GeoPoint location;

    @SerializedName("name")
    private String name;

    /**
     * Returns null unless the field was filled; the class has no setter.
     */
    public GeoPoint getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

}
