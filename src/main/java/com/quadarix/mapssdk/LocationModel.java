package com.quadarix.mapssdk;

import c.a.f.x.c_2;

import java.util.HashMap;
import java.util.List;

/**
 * activeFrom, activeTo and floor are boxed, so an absent value stays null rather than becoming
 * zero as a primitive would.
 */
public class LocationModel implements Tagged {
    @c_2("activeFrom")
    Long activeFrom;
    @c_2("activeTo")
    Long activeTo;
    @c_2("anchor")
    GeoPoint2 anchor;
    @c_2("building")
    String building;
    @c_2("categories")
    HashMap<String, String> categories;
    @c_2("contact")
    HashMap<String, FeatureField> contact;
    @c_2("description")
    String description;
    @c_2("displayRule")
    DisplayRule displayRule;
    @c_2("fields")
    HashMap<String, FeatureField> fields;
    @c_2("floor")
    Integer floor;
    @c_2("floorName")
    String floorName;
    @c_2("imageurl")
    String imageurl;
    @c_2("locationType")
    String locationType;
    @c_2("mapElement")
    String mapElement;
    @c_2("name")
    String name;
    @c_2("roomId")
    String roomId;
    @c_2("type")
    String type;
    @c_2("aliases")
    List<String> aliases;
    @c_2("venue")
    String venue;
}
