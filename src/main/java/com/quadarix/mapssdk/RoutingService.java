/*
 * Contract that OfflineRouter implements: route settings, listener registration, and requests
 * whose results arrive through the registered listeners rather than as return values.
 */
package com.quadarix.mapssdk;

import java.util.List;

interface RoutingService {

    void addRouteRestriction(String restriction);

    void clearRouteRestrictions();

    void contains(List<GeoPoint2> points);

    void getMatrix(String travelMode, List<GeoPoint2> origins, List<GeoPoint2> destinations,String graphName);

    void getMatrixExternal(List<GeoPoint2> origins, List<GeoPoint2> destinations);

    String getTravelMode();

    /**
     * graphName selects the offline routing graph, and in OfflineRouter a null name yields a
     * straight two-point route.
     */
    void query(GeoPoint2 a, GeoPoint2 b, String graphName);

    void queryMultipleDestinations(GeoPoint2 a, List<GeoPoint2> b);

    void setDateTime(int dateTime, boolean arriveBy);

    void setOnContainsResultListener(ContainsResultListener listener);

    void setOnDirectionMatrixResultListener(DirectionMatrixListener listener);

    void setOnRouteResultListener(RouteResultCallback listener);

    void setTravelMode(String travelMode);
}
