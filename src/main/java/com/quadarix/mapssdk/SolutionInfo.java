/*
 * Mutable holder for solution-level settings: languages, customer and id, display rules keyed by
 * string, a location template, name, POI types and a map client URL template. Getters hand back
 * the stored list and map objects, so changes made through them affect this instance.
 * parseMapClientUrl holds the only logic, filling the URL template with a venue id and a location
 * id.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class SolutionInfo implements Tagged {
    private List<String> availableLanguages;
    private String customerId;
    private String defaultLanguage;
    private HashMap<String, DisplayRule> displayrules;
    private String id;
    private String locationTemplate;
    private String name;
    private List<PoiType> types;
    private String mapClientUrl;

    public List<String> getAvailableLanguages() {
        return availableLanguages;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public HashMap<String, DisplayRule> getDisplayrules() {
        return displayrules;
    }

    public String getId() {
        return id;
    }

    public String getLocationTemplate() {
        return locationTemplate;
    }

    public String getMapClientUrl() {
        return mapClientUrl;
    }

    public String getName() {
        return name;
    }

    public List<PoiType> getTypes() {
        return types;
    }

    public void setAvailableLanguages(List<String> availableLanguages) {
        this.availableLanguages = availableLanguages;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setDisplayrules(HashMap<String, DisplayRule> displayrules) {
        this.displayrules = displayrules;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocationTemplate(String locationTemplate) {
        this.locationTemplate = locationTemplate;
    }

    public void setMapClientUrl(String mapClientUrl) {
        this.mapClientUrl = mapClientUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypes(List<PoiType> types) {
        this.types = types;
    }

    /**
     * Returns null when no template is set or either id is null or empty; otherwise both ids go
     * into a map under the keys venueId and locationId, which is passed with mapClientUrl to
     * UrlTemplate.generate.
     */
    public String parseMapClientUrl(String venueId, String locationId) {
        if (mapClientUrl == null || TextUtils.isEmpty(venueId) || TextUtils.isEmpty(locationId)) {
            return null;
        }

        UrlTemplate template = new UrlTemplate(mapClientUrl);
        HashMap<String,String> values = new HashMap<String,String>();
        values.put("venueId", venueId);
        values.put("locationId", locationId);
        return template.generate(values);
    }
}
