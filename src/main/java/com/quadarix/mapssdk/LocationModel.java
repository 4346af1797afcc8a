/*
 * Data holder that Gson fills from a location's JSON object, with each field bound to the key in
 * its SerializedName. The fields are package-private and have no accessors here, so only code in
 * the same package reads them. The boxed Long and Integer types let absent activeFrom, activeTo
 * and floor values stay null rather than 0.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class LocationModel implements Tagged {
    @SerializedName("activeFrom")
    Long activeFrom;
    @SerializedName("activeTo")
    Long activeTo;
    @SerializedName("anchor")
    GeoPoint2 anchor;
    @SerializedName("building")
    String building;
    @SerializedName("categories")
    HashMap<String, String> categories;
    @SerializedName("contact")
    HashMap<String, String> contact;
    @SerializedName("description")
    String description;
    @SerializedName("displayRule")
    DisplayRule displayRule;
    @SerializedName("fields")
    HashMap<String, FeatureField> fields;
    @SerializedName("floor")
    Integer floor;
    @SerializedName("floorName")
    String floorName;
    @SerializedName("imageurl")
    String imageurl;
    @SerializedName("locationType")
    String locationType;
    @SerializedName("mapElement")
    String mapElement;
    @SerializedName("name")
    String name;
    @SerializedName("roomId")
    String roomId;
    @SerializedName("type")
    String type;
    @SerializedName("aliases")
    List<String> aliases;
    @SerializedName("venue")
    String venue;
}
