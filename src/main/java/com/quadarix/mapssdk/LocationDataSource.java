package com.quadarix.mapssdk;

import java.util.List;

/**
 * This Interface is used internally to implement a component that provides location data.
 */
public interface LocationDataSource {

    /**
     * Get the list of locations that are cached locally.
     *
     * @return The list of locations.
     */
    List<MapLocation> getLocations();

    /**
     * Get the individual Location with the specified id from the local datasets.
     *
     * @param id - the id of the Location to retrieve.
     * @return The requested Location.
     */
    MapLocation getLocationById(String id);

    /**
     * Perform an asynchronous search according to the specified search query.
     *
     * @param query    - A search query.
     * @param callback - The handler to be called when the location data is ready.
     */
    void getLocationsAsync(SearchQuery query, LocationsReadyListener callback);

    /**
     * Attempt to cancel any outstanding search tasks.
     */
    void cancelRequest();

    /**
     * Reports whether offline location data is present for the given app key and language. Both
     * are passed in, so the answer can differ per language.
     */
    boolean isOfflineDataAvailable(String appKey, String lang);

    /**
     * Clear the locally cached location data
     */
    void clearCachedData();
}
