/*
 * Answers routing, distance-matrix and containment requests by forwarding each one to a
 * RouteQueryService while NetworkUtils reports a connection, and otherwise builds the answer from
 * the locally loaded routing graphs. Every setter and listener registration is applied to both the
 * remote router and local fields, so online and offline requests use the same settings and
 * callbacks. An offline route runs on a new thread: the end points snap to their nearest graph
 * nodes, ShortestPathCalculator builds a tree from the start node, the edges back from the end
 * node are collected, and buildRoute and groupSteps turn them into steps grouped into routes.
 * Query results and errors reach callers only through the registered listeners.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Routes through the remote router when online and falls back to the local routing graph when offline.
 */
final class OfflineRouter implements RoutingService {
    static final String TAG = OfflineRouter.class.getSimpleName();

    public static boolean debug;

    private static int instanceCount = 0;

    /**
     * Creates a router that forwards all settings and queries to a remote route query service.
     */
    public OfflineRouter(String baseUrl, String quadaRixServerApiKey, String locale) {

        if( baseUrl != null && baseUrl.length() > 0 ) {
            // the base URL is only handed on to the remote router
        }

        // A key equal to the template text, ignoring case, is kept here as null, while the remote
        // router receives the argument unchanged.
        apiKey = (quadaRixServerApiKey != null && quadaRixServerApiKey.equalsIgnoreCase("InsertYourServerKeyHere"))
                ? null
                : quadaRixServerApiKey;
        // Kept locally so findPathNodes can compare the current restrictions with those its cached
        // calculator was built for.
        routeRestrictions = new ArrayList<String>();
        remoteRouter = new RouteQueryService(baseUrl, quadaRixServerApiKey, locale);
    }

    private void runQuery(String graphName, GeoPoint2 from, GeoPoint2 to) {
        // A null graph name skips the graph search and answers with a straight one-step route from
        // the start point to the end point.
        if(graphName == null) { // no routing graph!

            // Send back a direct emulated route as "result".
            {
                List<GeoPoint2> route = new ArrayList<>(2);
                route.add(from);
                route.add(to);

                // The listener field is read once into a local, so the null check and the call use
                // the same value.
                RouteResultCallback routeResultListener = routeListener;

                if( routeResultListener != null ) {
                    String travelType = travelMode;
                    DirectionsRoute r = null;
                    if (route.size() >= 2) {
                        List<Route> routes;
                        List<RouteStep> routeSteps;

                        GeoPoint2 fromPnt = route.get(0);
                        GeoPoint2 toPnt = route.get(route.size() - 1);

                        GeoPoint fromRP = new GeoPoint(fromPnt);
                        GeoPoint toRP = new GeoPoint(toPnt);

                        List<GeoPoint> points = new ArrayList<>(2);
                        points.add(fromRP);
                        points.add(toRP);

                        RouteStep rs = new RouteStep();
                        rs.setGeometry(points);
                        rs.setStartLocation(fromRP);
                        rs.setEndLocation(toRP);
                        rs.setTravelMode(travelType);
                        rs.setHighway("residential");

                        routeSteps = new ArrayList<>();
                        routeSteps.add(rs);

                        // Example: 140 m at the walking speed of 1.4 m/s gives 100 s, while any
                        // other travel mode uses 14 m/s and gives 10 s.
                        double distance = fromPnt.distanceTo( (GeoPoint2)toPnt );
                        double speed;              // m/s
                        double secs;

                        if (travelType.equalsIgnoreCase("WALKING")) {
                            speed = 1.4f;
                        } else {
                            speed = 14;
                        }

                        secs = distance / speed;

                        routes = new ArrayList<>();
                        routes.add(new Route((float)distance, (float)secs, fromPnt, toPnt, routeSteps));

                        r = new DirectionsRoute(routes);
                    }

                    routeResultListener.onRouteResult(r, null);
                }
                return;
            }
        }

        // findPathNodes returns edge indexes along the path. If the list is empty or holds a
        // negative index, buildRoute returns null, and the listener then receives SdkError 3005.
        List<Integer> nodes = findPathNodes(from, to, graphName);
        DirectionsRoute route = buildRoute(nodes, graphName);

        RouteResultCallback routeResultListener = routeListener;

        if( routeResultListener != null ) {
            SdkError err = null;

            if (route == null)
                err = new SdkError(3005);
            routeResultListener.onRouteResult(route, err);
        }
    }

    /**
     * Add a RouteRestriction to the route calculation.
     * @param restriction a supported RouteRestriction
     */
    public final void addRouteRestriction(String restriction) {
        // Applied to both routers, so the restriction holds whichever one answers the next
        // request.
        remoteRouter.addRouteRestriction(restriction);
        routeRestrictions.add(restriction);
    }

    /**
     * Remove all RouteRestrictions from the route calculation.
     */
    public final void clearRouteRestrictions() {
        // Clearing the list makes the next offline query differ from lastRestrictions, so the
        // shortest-path tree is rebuilt.
        remoteRouter.clearRouteRestrictions();
        routeRestrictions.clear();
    }

    /**
     * Asks the remote router whether all given points are inside the data set.
     * Offline, the contains listener is answered with an empty result.
     */
    @Override
    public final void contains(List<GeoPoint2> points) {
        // Online, the remote router answers through the listener it was given in
        // setOnContainsResultListener.
        if (NetworkUtils.isOnline()) {
            remoteRouter.contains(points);
            return;
        }

        // Offline without a graph, no listener is called at all; with a graph, the listener
        // receives null for both arguments.
        if (!OfflineModeHelper.isGraphAvailable()) {
            return;
        }

        ContainsResultListener listener = containsListener;
        if( listener != null )
            listener.onContainsResult(null,null);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Calculates the approximate distance and travel times between multiple origin and destination points.
     * Offline, the straight-line distance is used.
     * @param travelModeStr the travel mode
     * @param origins 1..n points.
     * @param destinations 1..n points.
     * @param graphName the graphName
     */
    @Override
    public final void getMatrix(String travelModeStr, List<GeoPoint2> origins, List<GeoPoint2> destinations, String graphName) {
        if( NetworkUtils.isOnline() ) {
            remoteRouter.getMatrix(travelModeStr, origins, destinations, graphName);
            return;
        }

        // Offline, travelModeStr and graphName do not change the result: every pair gets the
        // straight-line distance and a duration at 1.4 m/s.
        DistanceMatrixResponse result = null;

        if (OfflineModeHelper.isGraphAvailable())
        {
            result = new DistanceMatrixResponse();
            // Each origin/destination pair becomes its own row holding one element, in
            // origin-major order, so two origins and three destinations give six rows.
            for (GeoPoint2 startLoc : origins) {
                for (GeoPoint2 endLoc : destinations) {
                    double directDist = startLoc.distanceTo(endLoc);
                    // The duration multiplies meters by 1/1.4, so 70 m gives about 50 s. Both
                    // values are stored as decimal strings.
                    List<DistanceMatrixResponse.Element> elements = Collections.singletonList(result.createElement(
                            result.createTextValue("Distance", String.valueOf(directDist)),
                            result.createTextValue("Duration", ""+(directDist * 0.7142857313156128f)), "OK")); // seconds per meter at 1.4 m/s
                    result.addRow(elements);
                }
            }
        }

        DirectionMatrixListener listener;

        listener = matrixListener;
        // Without a graph the result stays null and the listener gets SdkError 3003. With empty
        // origins or destinations it gets a response with no rows.
        if(listener != null) {
            if( result != null )
            listener.onOnDirectionMatrixResult(result, null);
            else
                listener.onOnDirectionMatrixResult(null, new SdkError(3003));
        }
    }

    /**
     * Calculates the approximate distance and travel times between multiple origin and destination points, in meters.
     * Offline, the straight-line distance is used.
     */
    @Override
    public final void getMatrixExternal(List<GeoPoint2> origins, List<GeoPoint2> destinations) {
        if( NetworkUtils.isOnline() ) {
            remoteRouter.getMatrixExternal(origins,destinations);
            return;
        }

        DistanceMatrixResponse result = null;

        if (OfflineModeHelper.isGraphAvailable())
        {
            result = new DistanceMatrixResponse();
            // Unlike getMatrix, all pairs go into a single row in origin-major order: origins A
            // and B with destinations X and Y give A-X, A-Y, B-X, B-Y.
            List<DistanceMatrixResponse.Element> elements = new ArrayList<DistanceMatrixResponse.Element>();
            for (GeoPoint2 startLoc : origins) {
                for (GeoPoint2 endLoc : destinations) {
                    double directDist = startLoc.distanceTo(endLoc);
                    elements.add(result.createElement(
                            result.createTextValue("Distance", String.valueOf(directDist)),
                            result.createTextValue("Duration", ""+(directDist * 0.7142857313156128f)), "OK")); // seconds per meter at 1.4 m/s
                }
            }
            // The row is added even when it holds no elements, so empty inputs yield one empty
            // row.
            result.addRow(elements);
        }

        DirectionMatrixListener listener;

        listener = matrixListener;
        if( listener != null ) {
            if( result != null )
            listener.onOnDirectionMatrixResult(result, null);
            else
                listener.onOnDirectionMatrixResult(null, new SdkError(3003));
        }
    }

    /**
     * Get the travel mode.
     * @return The travel mode of this router
     */
    @Override
    public final String getTravelMode() {
        return travelMode;
    }

    /**
     * Call this to launch route calculation. The route calculation is conducted asynchronously and the result is returned to an attached RouteResultCallback.
     */
    @Override
    public final void query(GeoPoint2 from, GeoPoint2 to, String graphName) {
        // Online, the call returns at once and the remote router reports through its own copy of
        // the listener.
        if( NetworkUtils.isOnline() ) {
            remoteRouter.query(from, to, graphName);
            return;
        }

        // Each offline query starts its own thread, so the listener is called on that thread after
        // query has returned.
        if( OfflineModeHelper.isGraphAvailable() ) {
            final OfflineRouter self = this;
            final String gName = graphName;
            final GeoPoint2 fr=from , t=to;
            Thread queryThread = new Thread(() -> self.runQuery(gName, fr, t));
            queryThread.start();
            return;
        }

        RouteResultCallback listener;

        // Offline without a graph, the error is reported synchronously, before query returns.
        listener = routeListener;
        if( listener != null ) {
            listener.onRouteResult(null, new SdkError(3003));
        }
    }

    @Override
    public final void queryMultipleDestinations(GeoPoint2 origin, List<GeoPoint2> destinations) {
        if( Logger.isDebugMode() ) Logger.Assert(false, TAG+"Method not implemented");
    }

    /**
     * Set the date and time used for the route calculation.
     * @param dateTime Date/time.
     * @param arriveBy Whether the date/time is the arrival time.
     */
    public final void setDateTime(int dateTime, boolean arriveBy) {
        remoteRouter.setDateTime(dateTime, arriveBy);
        this.dateTime = dateTime;
        this.arriveBy = arriveBy;
    }


    /**
     * Each listener is stored here and in remoteRouter: offline code reads this field, and online
     * results come through the remote copy.
     */
    private ContainsResultListener containsListener;
    @Override
    public final void setOnContainsResultListener(ContainsResultListener listener) {
        remoteRouter.setOnContainsResultListener(listener);
        containsListener = listener;
    }

    private DirectionMatrixListener matrixListener;
    @Override
    public final void setOnDirectionMatrixResultListener(DirectionMatrixListener listener) {
        remoteRouter.setOnDirectionMatrixResultListener(listener);
        matrixListener = listener;
    }

    private RouteResultCallback routeListener;
    @Override
    public final void setOnRouteResultListener(RouteResultCallback listener) {
        remoteRouter.setOnRouteResultListener(listener);
        routeListener = listener;
    }

    /**
     * Set the travel mode, "WALKING" by default.
     * @param travelMode the travel mode
     */
    @Override
    public final void setTravelMode(String travelMode) {
        // Offline, travelMode affects only the straight-line fallback in runQuery, because
        // buildRoute labels every step WALKING.
        remoteRouter.setTravelMode(travelMode);
        this.travelMode = travelMode;
    }

    /**
     * Returns the index of the node nearest to pos among nodes on the same z-index, or -1 if that
     * level has none. Columns 0 and 1 of nodeData are scaled by 1e-7, so 556761234 reads as
     * 55.6761234. The loop compares squared differences in degrees, which ranks nodes by
     * flat-plane distance without needing a square root.
     */
    private int nearestNodeIndex(GeoPoint2 pos, String graphName) {
        int area = pos.getZIndex();
        RoutingGraph g = routingGraphs.findGraph(graphName);
        // search for point with minimum distance
        int len = g.nodeData.length;
        int result = -1;
        double minDist = Double.MAX_VALUE;

        for (int i = 0; i < len; i++) {
            if (g.nodeData[i][2] == area) {
                double lat = (double) g.nodeData[i][0] * 1e-7;
                double lng = (double) g.nodeData[i][1] * 1e-7;

                double y = pos.getLat() - lat;
                double x = pos.getLng() - lng;
                double d = x * x + y * y;

                if (d < minDist) {
                    result = i;
                    minDist = d;
                }
            }
        }

        return result;
    }

    private List<Integer> findPathNodes(GeoPoint2 start, GeoPoint2 end, String graph) {
        int startNode = nearestNodeIndex(start, graph);
        int endNode = nearestNodeIndex(end, graph);
        if (startNode < 0 || endNode < 0)
            return new ArrayList<>();

        // The calculator's tree holds distances from one start node to every node, so it is reused
        // for any end node while the start node, graph and restrictions stay the same.
        if (shortestPathCalc == null || lastStartNode != startNode || !graph.equals(lastGraphName)
                || !routeRestrictions.equals(lastRestrictions)) {
            shortestPathCalc = new ShortestPathCalculator(startNode, graph, routeRestrictions);
            lastStartNode = startNode;
            lastGraphName = graph;
            // A copy is stored so that later edits to routeRestrictions show up as a change
            // instead of also altering the cached list.
            lastRestrictions = new ArrayList<>(routeRestrictions);
        }

        ShortestPathCalculator calc = shortestPathCalc;
        List<Integer> nodes = new ArrayList<>();
        ShortestPathCalculator.ShortestPathNode[] pathNodes = calc.nodes;
        ShortestPathCalculator.ShortestPathNode currentNode;

        // walk back from the end node, collecting the edges that lead to it
        for (int idx = endNode; idx != calc.startNode && idx >= 0; idx = currentNode.previousNode) {
            // Starting at endNode, each node's viaEdge is prepended and previousNode is followed
            // until startNode. Once the list is non-empty, negative edges are skipped. An end node
            // the tree never reached has viaEdge -1 and previousNode -1, which gives [-1], and
            // buildRoute rejects that. A start equal to the end gives an empty list.
            currentNode = pathNodes[idx];
            int edge = currentNode.viaEdge;
            int size = nodes.size();
            if (size != 0 && (nodes.get(size - 1) == edge || edge < 0)) {
                continue;
            }
            nodes.add(0, edge);
        }

        return nodes;
    }

    private List<String> routeRestrictions;
    private RouteQueryService remoteRouter;
    private String travelMode = "WALKING";
    private boolean arriveBy;
    private int dateTime;

    private String apiKey;

    /**
     * Cache of the last shortest-path tree and of the start node, graph and restriction copy it
     * was built for; findPathNodes rebuilds it when any of these differs.
     */
    private ShortestPathCalculator shortestPathCalc;
    private int lastStartNode;
    private String lastGraphName;
    private List<String> lastRestrictions;

    /**
     * Package-visible and not set by the constructor. nearestNodeIndex and buildRoute look graphs
     * up in it, so it has to be assigned before an offline query runs.
     */
    RoutingGraphs routingGraphs;

    /**
     * edgeData[e][0] lists the node ids along edge e, and edgeData[e][1] holds per-attribute
     * indices into edgeMapping.values. The edges list built below holds node ids, and highways,
     * abutters and pointDists get one entry per id so the four lists stay index-aligned.
     */
    private DirectionsRoute buildRoute(List<Integer> nodes, String graphName) {
        RoutingGraph graph = routingGraphs.findGraph(graphName);

        int edgeData[][][] = graph.edgeData;
        List<RouteStep> stepData = new ArrayList<>();
        List<String> highways = new ArrayList<>();
        List<String> abutters = new ArrayList<>();
        List<Integer> edges = new ArrayList<>();
        List<Float> pointDists = new ArrayList<>();
        int lastEdge = -1;
        int len = nodes.size();

        for(int i = 0 ; i < len; i++) {
            int node = nodes.get(i);
            // A negative entry means the path search failed, and the whole route is rejected.
            if (node < 0) {
                return null;
            }

            int[] ed = edgeData[node][0];
            int inner = ed.length;
            // For every edge except the last, lastEdge is set to the node id this edge shares with
            // the next edge, and that node is left out of this edge's points.
            if( i < len-1 ) {
                int[] nextEdge = edgeData[ nodes.get(i+1) ][0];
                int outer = nextEdge.length;

                for(int j=0 ; j<inner ; j++)
                    for(int ii=0 ; ii<outer ; ii++) {
                        if (ed[j] == nextEdge[ii]) {
                            lastEdge = ed[j];
                            break;
                        }
                    }
            }

            // Highway and context values are looked up per edge and copied to each point the edge
            // contributes, so the four lists can be compared point by point below.
            String highway = graph.edgeMapping.values[graph.getHighwayIndex()][graph.edgeData[node][1][graph.getHighwayIndex()]];
            String abutter = graph.edgeMapping.values[graph.getContextIndex()][graph.edgeData[node][1][graph.getContextIndex()]];
            // Each edge leaves out the node it shares with the next one, which that edge adds. The
            // last edge has no next one: it adds the node it shares with the previous edge first.
            int firstPoint = edges.size();
            if( i == len-1 && lastEdge >= 0 ) {
                edges.add(lastEdge);
                pointDists.add(0f);
                highways.add(highway);
                abutters.add(abutter);
            }
            for(int j=0 ; j<inner ; j++) {
                if( ed[j] != lastEdge ) {
                    edges.add(ed[j]);
                    pointDists.add(0f);
                    highways.add(highway);
                    abutters.add(abutter);
                }
            }
            // The edge's full distance goes on its first point and the rest stay 0. For example, a
            // 12 m edge with three points gives 12, 0, 0, so summing over a run of points counts
            // each crossed edge once.
            if( edges.size() > firstPoint )
                pointDists.set(firstPoint, (float) graph.getEdgeDistance(node));
        }

        float dist = 0f;

        RouteStep step = new RouteStep();
        step.setManeuver("straight");

        int edgeCnt = edges.size();
        // Fewer than two points cannot form a step. An empty path, for instance, gives no points,
        // so the route is null and is reported as SdkError 3005.
        if( edgeCnt < 2 )
            return null;
        if( edgeCnt>2 ) {
            // Slides a three-point window along the points, using the bearings l0 to l1 and l1 to
            // l2 to get the turn at l1, normalized upward from negative values. Example: bearings
            // 80 and 350 give 270, and bearings 350 and 10 give -340, which becomes 20.
            for (int edgeIdx = 0; edgeIdx < edgeCnt - 2; edgeIdx++) {
                int e0 = edgeIdx, e1 = e0 + 1, e2 = e1 + 1;

                GeoPoint l0 = graph.getNodeLocation(edges.get(e0));
                GeoPoint l1 = graph.getNodeLocation(edges.get(e1));
                GeoPoint l2 = graph.getNodeLocation(edges.get(e2));

                double startAngle = l0.bearing(l1);
                double endAngle = l1.bearing(l2);
                double angle = endAngle - startAngle;
                if (angle > 360.0)
                    angle -= 360.0;
                else if (angle < 0.0)
                    angle += 360.0;

                String maneuver = Maneuver.getManeuver((float) angle);
                boolean highwayChanged = !highways.get(e0).equalsIgnoreCase(highways.get(e1));
                boolean abuttersChanged = !abutters.get(e0).equalsIgnoreCase(abutters.get(e1));

                step.addGeometry(l0);
                dist += pointDists.get(e0);
                // A step is closed at l1 when the turn is not straight or when the highway or
                // context value changes between l0 and l1. Its distance is the summed pointDists
                // and its duration is that distance times 1/1.4, so 28 m gives 20 s.
                if (!maneuver.equalsIgnoreCase("straight") || highwayChanged || abuttersChanged) {
                    step.addGeometry(l1);
                    step.setDistanceProperty(new TimeValue(dist, null, null));
                    step.setDurationProperty(new TimeValue(dist * 0.71428573f, null, null));  // seconds per meter at walking speed
                    step.setHighway(highways.get(e0));
                    step.setAbutters(abutters.get(e0));
                    step.setTravelMode("WALKING");
                    step.setManeuver(maneuver);
                    stepData.add(step);
                    step = new RouteStep();
                    dist = 0;
                }

                // On the last window the remaining two points are added, because the loop never
                // places the final points as l0.
                if (e2 == edges.size() - 1) {
                    step.addGeometry(l1);
                    dist += pointDists.get(e1);
                    step.addGeometry(l2);
                }
            }
        } else {
            // With exactly two points, the single step runs between them and takes the first
            // edge's distance.
            GeoPoint locA = graph.getNodeLocation(edges.get(0));
            step.addGeometry(locA);
            dist += graph.getEdgeDistance(nodes.get(0));

            GeoPoint locB = graph.getNodeLocation(edges.get(1));
            step.addGeometry(locB);
        }

        int lastIndex = edges.size() - 1;

        // The final step's distance is rounded and held at a minimum of 1, so a 0.3 m tail reports
        // 1.
        dist = Math.max(1,Math.round(dist));

        float time = dist * 0.71428573f;    // seconds per meter at walking speed

        step.setDistanceProperty(new TimeValue(dist, null, null));
        step.setDurationProperty(new TimeValue(time, null, null));
        step.setHighway(highways.get(lastIndex));
        step.setAbutters(abutters.get(lastIndex));
        step.setTravelMode("WALKING");
        step.setManeuver(Maneuver.getManeuver(0F));

        stepData.add(step);

        List<Route> routes = groupSteps(stepData);
        
        DirectionsRoute route = new DirectionsRoute(routes);
        
        return route;
    }


    /**
     * Splits the ordered steps into consecutive Route groups, then fills in each group's total
     * distance and duration.
     */
    private static List<Route> groupSteps(List<RouteStep> steps) {
        Pattern pattern = Pattern.compile("steps|elevator|escalator");
        List<Route> routes = new ArrayList<>();
        Route r = new Route();
        List<RouteStep> currentSteps = r.getSteps();
        int max = steps.size();
        int i = 0;
        int ii = i+1;
        while( i<max ) {
            RouteStep currentStep = steps.get(i);
            RouteStep nextStep;
            // Past the last step a blank step with an empty highway is used, which never matches
            // the pattern, so the final step is never dropped as a u-turn.
            if (ii >= max) {
                nextStep = new RouteStep();
                nextStep.setHighway("");
            } else {
                nextStep = steps.get(ii);
            }

            // With an empty group the step is compared with itself, so it cannot start a new
            // group.
            RouteStep lastStep = (currentSteps.size() > 0)
                    ? currentSteps.get(currentSteps.size() - 1)
                    : currentStep;
            String maneuver = currentStep.getManeuver();

            // A new group starts when the context value differs from the previous step in the
            // group, or when the step changes z-index and also has a different highway. Because &&
            // binds tighter than ||, the z-index test counts only together with the highway test.
            boolean differentAbutter = (currentSteps.size() != 0) && !currentStep.getAbutters().equalsIgnoreCase(lastStep.getAbutters());
            if (differentAbutter
                    || currentStep.getStartPoint().getZIndex() != currentStep.getEndPoint().getZIndex()
                    && !currentStep.getHighway().equals(lastStep.getHighway())) {
                routes.add(r);
                r = new Route();
                currentSteps = r.getSteps();
                currentSteps.add(currentStep);
            } else if (maneuver != null && maneuver.contains("uturn") &&
                    !pattern.matcher(currentStep.getHighway()).matches() &&
                    pattern.matcher(nextStep.getHighway()).matches() &&
                    pattern.matcher(lastStep.getHighway()).matches()){
                // skip u-turns between steps, elevators and escalators
            } else {
                r.getSteps().add(currentStep);
            }
            i++;
            ii++;
        }

        routes.add(r);
        
        // The summed distance is rounded with a minimum of 1, and the summed seconds are rounded
        // to minutes, so 120 s gives 2 and 29 s gives 0.
        for (Route route : routes) {
            List<RouteStep> rs = route.getSteps();
            double distanceTotal = 0;
            double durationTotal = 0;
            for (RouteStep rouStep : rs) {
                distanceTotal += rouStep.getDistance();
                durationTotal += rouStep.getDuration();
            }
            float distance = Math.max(1, Math.round(distanceTotal));
            float duration = (float) Math.round(durationTotal * (1.0 / 60.0));  // seconds to minutes
            route.setDistance(new TimeValue(distance, "", null));
            route.setDuration(new TimeValue(duration, "", null));
        }
        
        return routes;
    }
}
