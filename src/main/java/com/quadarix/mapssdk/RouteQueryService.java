/*
 * Routing client that builds request URLs, sends them through UrlReader and parses the JSON
 * replies with Gson into routes, distance matrices or contains results. A non-null graphId selects
 * the venue routing service; without one, route and external matrix requests go to the Google
 * Directions and Distance Matrix APIs. Results and errors reach the three listener fields, which
 * are read only when a reply arrives. query hands its reply to handleRouteResponse, which keeps
 * the first response as a one-entry cache that setTravelMode, the restriction setters and
 * setDateTime clear. Every request method rebuilds the shared params map and urlBuilder before it
 * sends.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;

import com.quadarix.mapssdk.error.SdkError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RouteQueryService implements RoutingService {
    static final String TAG = "f7";

    /**
     * These listeners are set through the setters below and read only when a reply arrives, so the
     * listener present at that moment is the one notified; a null listener means the result is
     * dropped.
     */
    RouteResultCallback routeListener;
    DirectionMatrixListener matrixListener;
    ContainsResultListener containsListener;

    /**
     * Compared case-insensitively against "TRANSIT" and lowercased for the mode URL parameter.
     */
    private String travelMode = "WALKING";
    /**
     * Sent only for transit queries and only when greater than zero; isDeparture chooses between
     * departure_time and arrival_time.
     */
    private int dateTime;
    private boolean isDeparture;
    /**
     * Holds a single entry: the most recent successful route response together with the endpoints,
     * mode and graph id it was requested for.
     */
    private CachedRoute cachedRoute;

    private String language;
    private String apiKey;
    private String graphId;

    /**
     * Scratch map and builder shared by every request method; each method clears them before
     * filling them again.
     */
    HashMap<String, String> params;
    StringBuilder urlBuilder;
    /**
     * Keeps insertion order and accepts duplicates; the list is copied into each delivered route
     * and joined into the avoid parameter.
     */
    private List<String> routeRestrictions = new ArrayList<>();

    private static int counter;

    @Override
    protected final void finalize() throws Throwable {

        super.finalize();
    }

    public RouteQueryService(String key, String apiKey, String language) {
        this.language = language;
        this.params = new HashMap<>(10);
        this.urlBuilder = new StringBuilder();
        if (key != null) {
            key.length();
        }
        // A key equal to this literal text, in any case, is stored as null, so the "&key="
        // parameter is never appended for it.
        if (apiKey != null && apiKey.equalsIgnoreCase("InsertYourServerKeyHere")) {
            apiKey = null;
        }
        this.apiKey = apiKey;

    }

    @Override
    public final void setOnRouteResultListener(RouteResultCallback listener) {
        routeListener = listener;
    }

    @Override
    public final void setOnDirectionMatrixResultListener(DirectionMatrixListener listener) {
        matrixListener = listener;
    }

    @Override
    public final void setOnContainsResultListener(ContainsResultListener listener) {
        containsListener = listener;
    }

    @Override
    public final void query(final GeoPoint2 from, final GeoPoint2 to, String graphId) {

        if (Logger.isDebugMode()) {
            Logger.Assert(from != null, "from != null");
            Logger.Assert(to != null, "to != null");
        }

        // A null endpoint is reported to the listener with error 3007 and no request is sent.
        if (from == null || to == null) {
            if (routeListener != null) {
                routeListener.onRouteResult(null, new SdkError(3007));
            }
            return;
        }

        // The cache is matched on origin, destination and graph id. Every setter that changes mode,
        // restrictions or time clears it, so a hit always reflects the current settings.
        if (cachedRoute != null && from.equals(cachedRoute.from) && to.equals(cachedRoute.to)
                && (graphId == null ? cachedRoute.graphId == null : graphId.equals(cachedRoute.graphId))) {

            // Cached transit routes without a graph id expire after one minute
            boolean missingGraphId = (cachedRoute.graphId == null);
            boolean isTransit = cachedRoute.travelMode.equalsIgnoreCase("TRANSIT");
            // Example: a transit route cached without a graph id 45000 ms ago gives onTime true
            // and is served; at 75000 ms it falls through to a fresh request. Routes that have a
            // graph id or are not transit never expire here.
            boolean onTime = (missingGraphId && isTransit) && (System.currentTimeMillis() - cachedRoute.timestamp < 60000);

            if (onTime || !missingGraphId || !isTransit) {

                if (Logger.isDebugMode()) {
                    Logger.Log(TAG, "Routing query(): Returning a cached value");
                }

                DirectionsResponse cachedDirections = cachedRoute.directions;
                if (cachedDirections != null && cachedDirections.getRoutes() != null && cachedDirections.getRoutes().size() > 0) {
                    DirectionsRoute route = (DirectionsRoute) cachedDirections.getRoutes().get(0);

                    if (routeListener != null && route != null) {
                        // The current restriction list is stamped onto the route each time it is
                        // delivered, cached or fresh.
                        route.setRestrictions(routeRestrictions.toArray(new String[]{}));
                        routeListener.onRouteResult(route, null);
                    }

                } else if (routeListener != null) {
                    // A cached response with no routes is replayed as error 3006 rather than
                    // triggering a new request.
                    routeListener.onRouteResult(null, new SdkError(3006));
                }
                return;
            }
        }
        // handleRouteResponse reads this field when it builds the cache entry, so it has to be set
        // before the request goes out.
        this.graphId = graphId;
        boolean internalRouting = (graphId != null);
        String template = internalRouting ?
                "https://api.venue-routing.example/{solutionId}/api/directions/{graphId}?origin={fromLat},{fromLng},{fromLevel}&destination={toLat},{toLng},{toLevel}&mode={mode}"
                : "https://maps.googleapis.com/maps/api/directions/json?origin={fromLat},{fromLng}&destination={toLat},{toLng}&mode={mode}&language={language}";

        UrlTemplate t = new UrlTemplate(template);
        // Placeholders left over from an earlier request would otherwise be substituted into this
        // template.
        params.clear();
        if (internalRouting) {
            params.put("graphId", graphId);
            params.put("fromLat", TextUtil.CoordToString(from.getLat()));
            params.put("fromLng", TextUtil.CoordToString(from.getLng()));
            // The level is z rounded to the nearest integer; for example, z 1.6 becomes "2".
            params.put("fromLevel", Integer.toString((int) Math.round(from.getZ())));

            params.put("toLat", TextUtil.CoordToString(to.getLat()));
            params.put("toLng", TextUtil.CoordToString(to.getLng()));
            params.put("toLevel", Integer.toString((int) Math.round(to.getZ())));

            params.put("mode", travelMode.toLowerCase(Locale.ROOT));

            // The venue service identifies the solution through the internal API key taken from
            // SdkController, not through the server key.
            params.put("solutionId", SdkController.getApiKeyInternal());

        } else {
            params.put("fromLat", TextUtil.CoordToString(from.getLat()));
            params.put("fromLng", TextUtil.CoordToString(from.getLng()));
            params.put("toLat", TextUtil.CoordToString(to.getLat()));
            params.put("toLng", TextUtil.CoordToString(to.getLng()));
            params.put("mode", travelMode.toLowerCase(Locale.ROOT));
            params.put("language", language);
        }

        urlBuilder.setLength(0);
        urlBuilder.append(t.generate(params));

        // Restrictions are joined with commas and sent only to the venue service; for example, a
        // list of "a" and "b" appends "&avoid=a,b".
        if (internalRouting && routeRestrictions.size() > 0) {
            StringBuilder temp = new StringBuilder();
            temp.append(routeRestrictions.get(0));
            for (int i = 1, len = routeRestrictions.size(); i < len; ++i) {
                temp.append(",").append(routeRestrictions.get(i));
            }
            urlBuilder.append("&avoid=").append(temp.toString());
        }

        // Time parameters apply only in transit mode; a dateTime of 0 or less sends no time at
        // all.
        if (travelMode.equalsIgnoreCase("TRANSIT") && dateTime > 0) {
            String dateTimeStr = Integer.toString(dateTime);
            if (isDeparture) {
                urlBuilder.append("&departure_time=").append(dateTimeStr);
            } else {
                urlBuilder.append("&arrival_time=").append(dateTimeStr);
            }
        }

        // The server key goes only to Google endpoints, and only when one survived the constructor
        // check.
        if (!internalRouting && apiKey != null) {
            urlBuilder.append("&key=").append(apiKey);
        }

        UrlReader r = new UrlReader();
        String url = urlBuilder.toString();
        // The lambda captures internalRouting, from and to, so the handler knows whether to
        // convert step geometry and which endpoints to cache the result under.
        r.readUrl(url, "", (result, status) -> handleRouteResponse(internalRouting, from, to, result, status));
    }

    @Override
    public final void queryMultipleDestinations(GeoPoint2 from, List<GeoPoint2> to) {
        if (Logger.isDebugMode()) {
            Logger.Assert(false, TAG + "Method not implemented");
        }
    }

    @Override
    public final void setTravelMode(String mode) {
        // A null mode is ignored, and a mode equal in any case to the current one keeps the cache.
        if (mode != null && !this.travelMode.equalsIgnoreCase(mode)) {
            this.travelMode = mode;
            this.cachedRoute = null;
        }
    }

    @Override
    public final String getTravelMode() {
        return travelMode;
    }

    @Override
    public final void clearRouteRestrictions() {
        // Clearing an already empty list leaves the cache intact.
        if (routeRestrictions.size() > 0) {
            routeRestrictions.clear();
            cachedRoute = null;
        }
    }

    @Override
    public final void addRouteRestriction(String type) {
        // Each add, including a duplicate, invalidates the cache.
        routeRestrictions.add(type);
        cachedRoute = null;
    }

    @Override
    public final void setDateTime(final int timestamp, final boolean isDeparture) {
        this.dateTime = timestamp;
        this.isDeparture = isDeparture;
        // The cache is cleared on every call, even when the values are unchanged.
        cachedRoute = null;
    }

    /**
     * Turns a directions reply into a listener call: any status below 300 is parsed, with 3006
     * when no routes come back, 3002 for any exception while parsing or walking the result, and
     * 3001 for a status of 300 or more.
     */
    private void handleRouteResponse(boolean internalRouting, GeoPoint2 from, GeoPoint2 to, String response, int status) {

        if (status < 300) {
            try {
                DirectionsResponse directionResponse = new Gson().fromJson(response, DirectionsResponse.class);
                if (directionResponse != null && directionResponse.getRoutes() != null && directionResponse.getRoutes().size() > 0) {

                    // Only the first route is delivered, although the whole response is cached.
                    DirectionsRoute route = (DirectionsRoute) directionResponse.getRoutes().get(0);
                    if (!internalRouting) {
                        // Google replies are converted by calling replaceGeometryWithPolyline on
                        // every step of every leg; venue replies are left as they arrive.
                        for (Iterator<Route> legI = route.getLegs().iterator(); legI.hasNext(); ) {
                            Route leg = legI.next();
                            for (Iterator<RouteStep> routeStepI = leg.getSteps().iterator(); routeStepI.hasNext(); ) {
                                RouteStep step = routeStepI.next();
                                step.replaceGeometryWithPolyline();
                            }
                        }
                    }

                    // The cache entry records travelMode and graphId as they are when the reply
                    // arrives, together with the captured endpoints.
                    cachedRoute = new CachedRoute(directionResponse, from, to, System.currentTimeMillis(), travelMode, graphId);

                    if (routeListener != null) {
                        if (route != null) {
                            route.setRestrictions(routeRestrictions.toArray(new String[]{}));
                        }
                        routeListener.onRouteResult(route, null);
                    }

                } else if (routeListener != null) {
                    routeListener.onRouteResult(null, new SdkError(3006));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Logger.isDebugMode()) {
                    Logger.Log(TAG, "handleResponse: ERROR-> " + e);
                }
                if (routeListener != null) {
                    routeListener.onRouteResult(null, new SdkError(3002));
                }
            }
        } else {
            if (Logger.isDebugMode()) {
                Logger.Log(TAG, "handleResponse: ERROR-> result: " + response + ", status: " + status);
            }

            if (routeListener != null) {
                routeListener.onRouteResult(null, new SdkError(3001));
            }
        }
    }

    /**
     * Joins points with '|'; formatted uses TextUtil.CoordToString(lat, lng), otherwise each
     * point's getCoordinatesAsString. Example: three points give "p1|p2|p3". The list must be
     * non-empty, because get(0) is read unconditionally.
     */
    private static String joinCoordinates(List<GeoPoint2> coordinates, boolean formatted) {
        StringBuilder sb = new StringBuilder();
        if (formatted) {

            GeoPoint2 gp = coordinates.get(0);
            sb.append(TextUtil.CoordToString(gp.getLat(), gp.getLng()));

            for (int i = 1, len = coordinates.size(); i < len; ++i) {
                gp = coordinates.get(i);
                sb.append('|').append(TextUtil.CoordToString(gp.getLat(), gp.getLng()));
            }
        } else {
            sb.append(coordinates.get(0).getCoordinatesAsString());

            for (int i = 1, len = coordinates.size(); i < len; ++i) {
                GeoPoint2 gp = coordinates.get(i);
                sb.append('|').append(gp.getCoordinatesAsString());
            }
        }
        return sb.toString();
    }

    @Override
    public final void contains(List<GeoPoint2> points) {

        if (Logger.isDebugMode()) {
            Logger.Assert(points != null, "points == null");
        }

        // Without a listener no request is sent at all, since the result could not be delivered.
        if (points == null || containsListener == null) {
            return;
        }

        String template = "https://api.venue-routing.example/{solutionId}/api/directions/contains?";
        UrlTemplate t = new UrlTemplate(template);

        params.clear();
        params.put("solutionId", SdkController.getApiKeyInternal());

        urlBuilder.setLength(0);
        urlBuilder.append(t.generate(params));

        // The template ends in '?', so the first point is appended without '&'; for example, two
        // points give "point=A&point=B". An empty list fails at get(0).
        urlBuilder.append("point=").append(points.get(0).getCoordinatesAsString());
        for (int i = 1, len = points.size(); i < len; ++i) {
            urlBuilder.append("&point=").append(points.get(i).getCoordinatesAsString());
        }

        final UrlReader r = new UrlReader() {
            @Override
            public final void onResult(String response, int status) {
                String[] result = null;
                if (status < 300) {
                    result = (response != null) ? new Gson().fromJson(response, String[].class) : null;
                }

                if (containsListener != null) {
                    // Any status except 403 is delivered with a null error; for failures other
                    // than 403 the result is then null.
                    if (status != 403) {
                        containsListener.onContainsResult(result, null);
                    } else {
                        // A 403 first notifies SdkController that the key is invalid, then reports
                        // error 100 together with the status.
                        SdkController.notifyApiKeyInvalid();
                        containsListener.onContainsResult(null, new SdkError(100, status));
                    }
                }
            }
        };
        r.readUrl(urlBuilder.toString());
    }

    @Override
    public final void getMatrixExternal(List<GeoPoint2> origins, List<GeoPoint2> destinations) {

        String template = "https://maps.googleapis.com/maps/api/distancematrix/json?origins={origins}&destinations={destinations}";
        UrlTemplate t = new UrlTemplate(template);

        params.clear();
        // Google expects formatted coordinates, so this passes true, unlike the venue matrix
        // below.
        params.put("origins", joinCoordinates(origins, true));
        params.put("destinations", joinCoordinates(destinations, true));

        urlBuilder.setLength(0);
        urlBuilder.append(t.generate(params));

        if (apiKey != null) {
            urlBuilder.append("&key=").append(apiKey);
        }

        UrlReader r = new UrlReader() {
            @Override
            public final void onResult(String response, int status) {
                DistanceMatrixResponse dmr = null;
                // The error starts as 3002 and is replaced only when the top-level status is "OK"
                // and rows exist, so a parsed response with another status still carries 3002
                // alongside the parsed dmr.
                SdkError error = new SdkError(3002);
                if (status < 300) {
                    dmr = (response != null) ? new Gson().fromJson(response, DistanceMatrixResponse.class) : null;
                    if (dmr != null && dmr.status.equalsIgnoreCase("OK")) {

                        List<DistanceMatrixResponse.Row> rows = dmr.rows;
                        if (rows != null && rows.size() > 0) {
                            int elementCount = 0;
                            int elementCountOK = 0;
                            for (Iterator<DistanceMatrixResponse.Row> rowS = rows.iterator(); rowS.hasNext(); ) {
                                DistanceMatrixResponse.Row row = rowS.next();
                                List<DistanceMatrixResponse.Element> elements = row.getElements();
                                if (elements != null) {
                                    for (Iterator<DistanceMatrixResponse.Element> elS = elements.iterator(); elS.hasNext(); ) {
                                        DistanceMatrixResponse.Element el = elS.next();
                                        ++elementCount;
                                        if (el.getStatus().equalsIgnoreCase("OK")) {
                                            ++elementCountOK;
                                        }
                                    }
                                }
                            }
                            // One OK element is enough to clear the error. For example, 2 origins
                            // and 3 destinations give 6 elements: with 1 OK, error is null; with 0
                            // OK, it becomes 3006.
                            if (elementCount <= 0 || elementCountOK <= 0) {
                                error = new SdkError(3006);
                            } else {
                                error = null;
                            }
                        }
                    }
                }

                if (matrixListener != null) {
                    matrixListener.onOnDirectionMatrixResult(dmr, error);
                }
            }
        };
        r.readUrl(urlBuilder.toString());
    }

    @Override
    public final void getMatrix(String key, List<GeoPoint2> origins, List<GeoPoint2> destinations, String graphId) {

        String template = "https://api.venue-routing.example/{solutionId}/api/distancematrix/{venue}?graphId={graphId}&origins={origins}&destinations={destinations}";
        UrlTemplate t = new UrlTemplate(template);

        params.clear();
        // The graph id fills both the venue path segment and the graphId query parameter.
        params.put("venue", graphId);
        params.put("graphId", graphId);
        params.put("origins", joinCoordinates(origins, false));
        params.put("destinations", joinCoordinates(destinations, false));
        params.put("solutionId", SdkController.getApiKeyInternal());

        // The URL is generated straight from the template, so urlBuilder is neither used nor
        // changed here.
        String url = t.generate(params);

        UrlReader r = new UrlReader() {
            @Override
            public final void onResult(String response, int status) {
                DistanceMatrixResponse dmr = null;
                SdkError error = new SdkError(3002);
                if (status < 300) {
                    dmr = (response != null) ? new Gson().fromJson(response, DistanceMatrixResponse.class) : null;
                    if (dmr != null && dmr.status.equalsIgnoreCase("OK")) {

                        List<DistanceMatrixResponse.Row> rows = dmr.rows;
                        if (rows != null && rows.size() > 0) {

                            int elementCount = 0;
                            int elementCountOK = 0;
                            for (DistanceMatrixResponse.Row row : rows) {
                                List<DistanceMatrixResponse.Element> elements = row.getElements();
                                if (elements != null) {
                                    for (DistanceMatrixResponse.Element el : elements) {
                                        ++elementCount;
                                        if (el.getStatus().equalsIgnoreCase("OK")) {
                                            ++elementCountOK;
                                        }
                                    }
                                }
                            }
                            // Same counting rule as getMatrixExternal: at least one OK element
                            // clears the error, and none sets 3006.
                            if (elementCount <= 0 || elementCountOK <= 0) {
                                error = new SdkError(3006);
                            } else {
                                error = null;
                            }
                        }
                    }
                }

                if (matrixListener != null) {
                    // Unlike getMatrixExternal, a 403 here also notifies SdkController and
                    // replaces any parsed result with null and error 100.
                    if (status != 403) {
                        matrixListener.onOnDirectionMatrixResult(dmr, error);
                    } else {
                        SdkController.notifyApiKeyInvalid();
                        matrixListener.onOnDirectionMatrixResult(null, new SdkError(100, status));
                    }
                }
            }
        };
        r.readUrl(url);
    }
}
