/*
 * Holds a transit line's description as Gson maps it, with read-only getters and no validation.
 * The colour, icon and URL values are kept as raw strings, and the vehicle is an IconInfo.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransitLine implements Tagged {

    @SerializedName("agencies")
    private List<Object> agencies;

    @SerializedName("color")
    private String color;

    @SerializedName("icon")
    private String icon;

    @SerializedName("name")
    private String name;

    @SerializedName("short_name")
    private String short_name;

    @SerializedName("text_color")
    private String text_color;

    @SerializedName("url")
    private String url;

    @SerializedName("vehicle")
    private IconInfo vehicle;

    public List<Object> getAgencies() {
        return agencies;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getText_color() {
        return text_color;
    }

    public String getUrl() {
        return url;
    }

    public IconInfo getVehicle() {
        return vehicle;
    }
}
