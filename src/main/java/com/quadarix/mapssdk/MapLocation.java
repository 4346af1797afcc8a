package com.quadarix.mapssdk;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Represents a geographic point or location.
 */
public interface MapLocation extends GeoFeature
{
	/**
	 * Returns the unique ID of the {@link MapLocation}.
	 *
	 * @return the unique ID of the MapLocation.
	 */
	String getId();

    /**
     * Returns the type of the MapLocation.
     *
     * @return the type ID of the MapLocation
     */
    @Override
    String getType();

    /**
     * Sets the type of the MapLocation.
     *
     */
    void setType(final String type);

	/**
	 * Returns all category IDs of the MapLocation.
	 * @return All category IDs for the MapLocation.
	 */
	String[] getCategories();

	/**
	 * Sets all category IDs of the MapLocation.
	 */
	void setCategories(final String[] categories);

	/**
	 * Gets the display rule associated with this location.
	 * 
	 * @return The {@link LocationDisplayRule} of the MapLocation.
	 */
	LocationDisplayRule getDisplayRule();

	/**
	 * Sets the display rule for the MapLocation.
	 *
	 * @param displayRule the display rule we want this location to have
	 */
	void setDisplayRule(LocationDisplayRule displayRule);

	/**
	 * Returns the room ID of the MapLocation.
	 *
	 * @return the room ID.
	 */
	String getRoomId();

	/**
	 * Returns the index of the floor where the point is located.
	 *
	 * @return the floor index of the floor.
	 */
	int getFloorIndex();

	/**
	 * Returns the name of the floor.
	 *
	 * @return The name of the floor
	 */
	String getFloorName();

	/**
	 * Gets the Google Maps display Marker on the map.
	 *
	 * @return The marker.
	 */
	Marker getMarker();

	/**
	 * Sets the Google Maps display Marker for the MapLocation.
	 *
	 * @param marker the marker to set
	 */
	void setMarker(final Marker marker);

	/**
	 * Position of this location as a GeoPoint2. setPoint replaces it.
	 */
	GeoPoint2 getPoint();
	void setPoint(final GeoPoint2 point);

	/**
	 * Gets the geometry of the MapLocation.
	 *
	 * @return the {@link GeometryType}
	 */
	@Override
	GeometryType getGeometry();

	/**
	 * Gets the name of this MapLocation.
	 *
	 * @return the name
	 */
	String getName();

	/**
	 * Sets the name of this MapLocation.
	 *
	 * @param name the name
	 */
	void setName(final String name);

    /**
    Get a simple location property (a named data field for the given location).
    @param property The property name.
    @return The value as an object
    */
    Object getProperty(final String property);

    /**
    Get a feature field associated with this MapLocation by 'field' name.
    @param property The field name.
    @return The FeatureField for the given name.
    */
    FeatureField getField(final String property);

    /**
    Check if this MapLocation has a property associated with it.
    @param property The property name.
    @return True if this MapLocation has a datafield with the given property name.
    */
    boolean has(final String property);

    /**
    Get a generic property (a named data field for the given location) as a String.
    @param property The property name.
    @return The value as a string
    */
	String getStringProperty(final String property);

	/**
	 * Declared in GeoFeature. Here it is typed as the LocationModel that holds this location's
	 * data.
	 */
	@Override
	LocationModel getProperties();

    /**
    Set a custom generic property (a named data field for the given location).
    @param property The property name.
    */
	void setProperty(final String property, final Object value);

	/**
	 * Returns whether the location is visible on the map.
	 *
	 * @return true if visible, otherwise false.
	 */
	boolean isVisible();

	/**
	 * Sets the location to be visible on the map.
	 *
	 * @param visible true to make the location visible, false to make it invisible.
	 */
	 void setVisible(boolean visible);

    /**
     * Gets the default LatLng location of this MapLocation.
     *
     * @return the default LatLng location
     */
    LatLng getLatLng();

    /**
     * Sets the default LatLng location of this MapLocation.
     *
     */
    void setLatLng(final LatLng latLng);
    /**
     * Trigger a view refresh after parameters of this MapLocation have been changed.
     * 
     * @param map the {@link GoogleMap}
     */
    void updateView(GoogleMap map);

    /**
     * Force the location view to update
     *
     * @param map the {@link GoogleMap}
     * @param zoomLevel the zoom level
     */
    void updateView(GoogleMap map, int zoomLevel);

    /**
     * Force the location view to update
     *
     * @param map the {@link GoogleMap}
     * @param zoomLevel the zoom level
     * @param updateOptions the update options
     */
    @Deprecated
    void updateView(GoogleMap map, int zoomLevel, int updateOptions);

    /**
     * Checks whether the marker for this MapLocation was set up.
     *
     * @return true if set up, otherwise false.
     */
    boolean isMarkerSetup();

    /**
     * Manually set if the marker for this MapLocation was set up.
     */
    void setMarkerAsSetup(boolean isSetup);

    /**
     * Hides this MapLocation.
     *
     */
    void hide();

    /**
     * Shows this MapLocation.
     *
     */
    void show();


    /**
     * Takes this location off the map. hide() and show() are the separate visibility calls.
     */
    void removeFromMap();

}
