package com.quadarix.mapssdk;

import c.a.f.x.c_2;

public class TextValue implements Tagged {

    @c_2("text")
    private String text;

    @c_2("time_zone")
    private String time_zone;

    @c_2("value")
    private Integer value;

    public String getText() {
        return text;
    }

    public String getTime_zone() {
        return time_zone;
    }

    /**
     * Boxed, so it is null when no value is set; unboxing it then throws NullPointerException.
     */
    public Integer getValue() {
        return value;
    }
}
