package com.quadarix.mapssdk;

import c.a.f.x.c_2;

/**
 * Defines a location that has a name and a geographic position
 *
 */
public class NamedLocation implements Tagged {

    @c_2("location")
    private GeoPoint location;

    @c_2("name")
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
