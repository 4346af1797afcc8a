package com.quadarix.mapssdk;

import java.util.List;

/**
 * Data access to locations
 */
public final class LocationsRepository implements LocationDataSource {

    static final String TAG = LocationsRepository.class.getSimpleName();

    private static int instanceCount = 0;
    /**
     * Assigned once at construction and never reassigned here. The null checks below give the
     * documented null and false results.
     */
    private MPLocationsAsyncLoader locationsLoader = new MPLocationsAsyncLoader();

    @Override
    public final void cancelRequest() {
        if( locationsLoader != null ) {
            locationsLoader.cancelRequest();
        }
    }

    @Override
    public final void clearCachedData() {
        if( locationsLoader != null ) {
            locationsLoader.clearCachedData();
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns the location that matches the supplied Location ID.
     *
     * @param locationId : The ID of the location that should be returned.
     * @return The {@link MapLocation} object that matches the supplied locationId. NULL if there is no loader.
     */
    @Override
    public final MapLocation getLocationById(String locationId) {
        return (locationsLoader != null)
                ? locationsLoader.getLocationById(locationId)
                : null;
    }

    /**
     * Returns the locations held by the loader.
     *
     * @return A list of MapLocation objects. NULL if there is no loader.
     */
    @Override
    public final List<MapLocation> getLocations() {
        return (locationsLoader != null)
                ? locationsLoader.getLocations()
                : null;
    }

    /**
     * With no loader, the listener is never called.
     */
    @Override
    public final void getLocationsAsync( SearchQuery searchQuery, LocationsReadyListener onReadyListener ) {
        if( locationsLoader != null ) {
            locationsLoader.getLocationsAsync( searchQuery, onReadyListener );
        }
    }

    /**
     * @return true if the offline data is available. False if not or there is no loader.
     */
    @Override
    public final boolean isOfflineDataAvailable( String solutionId, String venue ) {
        // solutionId and venue are not passed on. The result is whatever the loader reports.
        return locationsLoader != null && locationsLoader.checkIfOfflineDataIsAvailable();
    }
}
