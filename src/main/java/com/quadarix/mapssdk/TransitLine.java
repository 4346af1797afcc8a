package com.quadarix.mapssdk;

import c.a.f.x.c_2;

import java.util.List;

/**
 * Holds one transit line as read in; no setters are declared. Getter names keep the snake_case of
 * their keys, as in getShort_name and getText_color.
 */
public class TransitLine implements Tagged {

    @c_2("agencies")
    private List<Object> agencies;

    @c_2("color")
    private String color;

    @c_2("icon")
    private String icon;

    @c_2("name")
    private String name;

    @c_2("short_name")
    private String short_name;

    @c_2("text_color")
    private String text_color;

    @c_2("url")
    private String url;

    @c_2("vehicle")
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
