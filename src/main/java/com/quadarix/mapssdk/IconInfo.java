package com.quadarix.mapssdk;

import c.a.f.x.c_2;

/**
 * Fields are private with getters only, so they can be set only inside this class or by
 * reflection.
 */
public class IconInfo implements Tagged {

    @c_2("icon")
    private String icon;
    @c_2("name")
    private String name;
    @c_2("type")
    private String type;
    @c_2("local_icon")
    private String local_icon;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLocal_icon() {
        return local_icon;
    }
}
