/*
 * Gson-mapped point-of-interest type with a display rule, icon, name and search keys;
 * getSearchkeys returns the stored array, so callers share it.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class PoiType implements Tagged {

    @SerializedName("displayRule")
    private DisplayRule displayRule;

    @SerializedName("icon")
    private String icon;

    @SerializedName("name")
    private String name;

    @SerializedName("searchkeys")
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
