/*
 * Holds a display name and a z-index; compareTo orders items by z-index ascending and reports 0
 * for equal indices regardless of name.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

public class LayerItem implements Tagged {

    @SerializedName("name")
    private String name;

    private int zIndex;

    LayerItem(String name, int zIndex) {
        this.name = name;
        this.zIndex = zIndex;
    }

    public int compareTo(LayerItem other) {
        int myZIndex = zIndex;
        int oZIndex  = other.getZIndex();
        if(myZIndex != oZIndex) {
            return (myZIndex < oZIndex) ? -1 : 1;
        }
        else {
            return 0;
        }
    }

    public String getDisplayName() {
        // Falls back to the z-index as text when name is null, so z-index 3 shows as "3".
        return (name != null) ? name : "" + zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
