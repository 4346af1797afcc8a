package com.quadarix.mapssdk;

import c.a.f.x.c_2;

import java.util.List;

/**
 * No setters are declared, so name, language and aliases cannot be changed through this class.
 */
public class VenueInfo implements Tagged {

    @c_2("name")
    private String name;

    @c_2("language")
    private String language;

    @c_2("aliases")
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
