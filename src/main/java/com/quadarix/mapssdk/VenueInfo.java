/*
 * Holds a venue's name, language value and list of aliases, as Gson maps them, with read-only
 * getters.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VenueInfo implements Tagged {

    @SerializedName("name")
    private String name;

    @SerializedName("language")
    private String language;

    @SerializedName("aliases")
    private List< String > aliases;

    public List< String > getAliases() {
        return aliases;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
