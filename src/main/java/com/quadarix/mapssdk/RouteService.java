package com.quadarix.mapssdk;

import java.util.List;

/**
 * RouteService is an interface for the Routing API.
 */
@SuppressWarnings("unused")
public interface RouteService {

    /**
     * Add a RouteRestriction to the route calculation.
     * @param restriction a supported RouteRestriction
     */
    void addRouteRestriction(String restriction);
    /**
     * Remove all RouteRestrictions from the route calculation.
     */
    void clearRouteRestrictions();
    /**
     * Set the date and time used for the route calculation.
     * @param dateTime  Date/time.
     * @param arriveBy Whether the date/time is the arrival time.
     */
    void setDateTime(int dateTime, boolean arriveBy);

    /**
     * Set the travel mode.
     * @param travelMode the travel mode, e.g. "WALKING"
     */
    void setTravelMode(String travelMode);

    /**
     * Results of query and queryMultipleDestinations are delivered to the listener set here.
     */
    void setOnRouteResultListener(RouteResultCallback listener);

    /**
     * Call this to launch route calculation. The result is returned to an attached RouteResultCallback.
     */
    void query(GeoPoint2 a, GeoPoint2 b);
    /**
     * Call this to launch route calculation to several destinations. The result is returned to an attached RouteResultCallback.
     */
    void queryMultipleDestinations(GeoPoint2 startPoint, List<GeoPoint2> destinations);

    /**
     * Change default language
     *
     * @param language The new language
     */
    void setLanguage(String language);
}
