/*
 * A key/value tag that Gson fills from "key" and "value", with loose comparison of its value
 * against other category names.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class CategoryTag implements Tagged {
    @SerializedName("key")
    private final String key;
    @SerializedName("value")
    private final String value;

    public CategoryTag(String key, String value) {

        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isEqualTo(String category) {
        if (category == null)
            return false;
        String cTag = category;
        // Both sides are lowercased and spaces become hyphens before comparing, so "Meeting Room"
        // matches "meeting-room".
        cTag = cTag.toLowerCase(Locale.ROOT).replace(" ", "-");
        String v = value.toLowerCase(Locale.ROOT).replace(" ", "-");
        return cTag.equalsIgnoreCase(v);
    }

    /**
     * Compares only the other tag's value; keys are ignored.
     */
    public boolean isEqualTo(CategoryTag cTag) {
        return isEqualTo(cTag.getValue());


    }
}
