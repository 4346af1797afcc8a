/*
 * Contract for a tagged feature exposing geometry, type and location properties.
 */
package com.quadarix.mapssdk;

public interface GeoFeature extends Tagged{

    GeometryType getGeometry();

    String getType();

    LocationModel getProperties();
}
