/*
 * Gson-mapped read-only record of a text, a time zone string and an integer value; value is boxed,
 * so it stays null when missing.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class TextValue implements Tagged {

    @SerializedName("text")
    private String text;

    @SerializedName("time_zone")
    private String time_zone;

    @SerializedName("value")
    private Integer value;

    public String getText() {
        return text;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public Integer getValue() {
        return value;
    }
}
