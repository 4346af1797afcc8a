/*
 * A numeric time value with optional display text and time zone, which Gson fills from "value",
 * "text" and "time_zone". It can be built from the value alone, from all three fields, or copied
 * from another instance.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class TimeValue implements Tagged {

    @SerializedName("value")
    private float value;
    @SerializedName("text")
    private String text;
    @SerializedName("time_zone")
    private String time_zone;

    public TimeValue(float value) {
        this.value = value;
    }

    /**
     * @return Text String
     */
    public String getText() {
        return text;
    }

    public String getTimeZone() {
        return time_zone;
    }

    /**
     * @return float value
     */
    public float getValue() {
        return value;
    }

    /**
     * @param value float Value
     */
    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public TimeValue(float value, String text, String time_zone) {
        this.value = value;
        this.text = text;
        this.time_zone = time_zone;
    }


    /**
     * Field-by-field copy; the strings are shared, and since value is the only field with a
     * setter, a copy can differ from its source only in value.
     */
    public TimeValue(TimeValue tv) {
        this.value = tv.value;
        this.text = tv.text;
        this.time_zone = tv.time_zone;

    }
}
