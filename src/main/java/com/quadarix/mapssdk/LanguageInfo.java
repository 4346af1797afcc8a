/*
 * Holds a name, a default language and the list of available languages, filled either by the
 * package-private constructor or by Gson through the SerializedName keys. The getters return the
 * stored references directly, so callers receive the same list object that is held.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Object containing the available languages and the default language.
 */
public class LanguageInfo {

    // Name
    @SerializedName( "name" )
    private String name;
    // Default language
    @SerializedName( "defaultLanguage" )
    private String defaultLanguage;
    // A list of available languages
    @SerializedName( "availableLanguages" )
    private List<String> availableLanguages;

    LanguageInfo(String name, String defaultLanguage, List<String> availableLanguages) {
        this.name = name;
        this.defaultLanguage = defaultLanguage;
        this.availableLanguages = availableLanguages;
    }

    public List<String> getAvailableLanguages() {
        return availableLanguages;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getName() {
        return name;
    }
}
