/*
 * Read-only icon description that Gson fills from the keys icon, name, type and local_icon. There
 * are no setters, so each value comes from deserialization and stays null when its key is absent.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class IconInfo implements Tagged {

    @SerializedName("icon")
    private String icon;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("local_icon")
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
