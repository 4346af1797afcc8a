package com.quadarix.mapssdk;

import c.a.f.x.c_2;

/**
 * getSearchkeys returns the stored array itself, so callers can change its contents.
 */
public class PoiType implements Tagged {

    @c_2("displayRule")
    private DisplayRule displayRule;

    @c_2("icon")
    private String icon;

    @c_2("name")
    private String name;

    @c_2("searchkeys")
    private String[] searchkeys;

    public DisplayRule getDisplayRule() {
        return displayRule;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String[] getSearchkeys() {
        return searchkeys;
    }
}
