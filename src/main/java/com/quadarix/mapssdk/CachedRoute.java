/*
 * Immutable, package-private record: every field is final and set once by the constructor, which
 * stores the references as given, with no checks or copies.
 */
package com.quadarix.mapssdk;

/**
 * The last route RouteQueryService received, kept with the query it answered so that the same
 * origin and destination can be answered again without a request.
 */
final class CachedRoute {
    final DirectionsResponse directions;
    final GeoPoint2 from;
    final GeoPoint2 to;
    /**
     * System.currentTimeMillis() when the route was received.
     */
    final long timestamp;
    final String travelMode;
    final String graphId;

    /**
     * Any argument may be null, as nothing here rejects it.
     */
    CachedRoute(DirectionsResponse directions, GeoPoint2 from, GeoPoint2 to, long timestamp, String travelMode, String graphId) {
        this.directions = directions;
        this.from = from;
        this.to = to;
        this.timestamp = timestamp;
        this.travelMode = travelMode;
        this.graphId = graphId;
    }
}
