/*
 * Plans routes whose ends may lie inside venue routing graphs or in the streets outside them.
 * query sorts the two points by the graph that contains them. With no graph it asks for one street
 * route, and with the same graph for one indoor walking route. Otherwise it requests distance
 * matrices between the points and the venues' entry points; onMatrixResult picks the entry
 * combination with the smallest summed duration and requests each leg, and mergeRoutes joins the
 * legs once all have arrived. Partial matrices and legs are kept in instance fields guarded by one
 * static fair lock, and the static graph data must be set through setGraphData before querying.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;
import com.quadarix.mapssdk.error.SdkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Finds routes between points inside venues and in the streets outside them.
 */
@SuppressWarnings({"unused", "WeakerAccess"})

public final class DirectionsService implements RouteService {
    // Tag passed to every Logger call in this class.
    static final String logTag = "m3";

    /**
     * Route restriction value for toll roads, for use with {@link DirectionsService#addRouteRestriction(String)}.
     */
    public static final String EXTERN_AVOID_TOLLS = "tolls";

    /**
     * Route restriction value for highways, for use with {@link DirectionsService#addRouteRestriction(String)}.
     */
    public static final String EXTERN_AVOID_HIGHWAYS = "highways";

    /**
     * Route restriction value for ferries, for use with {@link DirectionsService#addRouteRestriction(String)}.
     */
    public static final String EXTERN_AVOID_FERRIES = "ferries";

    // Static, so it is shared by every instance. getGraphId reads it, and it is handed to each
    // OfflineRouter created here.
    private static RoutingGraphs graphData;
    private static int instanceCount = 0;
    private static String googleApiKey;
    private static String serverKey;
    // Static fair lock, so it is shared by all instances, and waiting matrix and route callbacks
    // acquire it in arrival order. It guards the partial-result fields while they are stored,
    // checked and combined.
    private static final Lock routeLock = new ReentrantLock(true);
    // Legs that have arrived but are not yet merged. mergeRoutes fills them and sets them back to
    // null after each merge.
    private DirectionsRoute originRoute;
    private DirectionsRoute destinationRoute;
    private DirectionsRoute externalRoute;
    // Matrices that have arrived but are not yet evaluated. onMatrixResult fills them and sets
    // them back to null once an entry point has been chosen.
    private DistanceMatrixResponse originMatrix;
    private DistanceMatrixResponse destinationMatrix;
    private DistanceMatrixResponse externalMatrix;
    private String travelMode = "WALKING";
    // Passed on to routers only when greater than zero, so 0 means no departure or arrival time.
    private int dateTime;
    private boolean dateTimeIsArrival;
    private List<String> routeRestrictions = new ArrayList<>();
    private RouteResultCallback routeResultListener;
    private String language = "en";
    private String originGraphId;
    private String destinationGraphId;
    // 0 when only one end lies in a venue (two matrices, two legs). 1 when the ends lie in two
    // different venues (three matrices, three legs). onMatrixResult and mergeRoutes read it to
    // know how many pieces to wait for.
    private int splitMode;

    // Shared by every failed request of this instance across all its queries. Only the constructor
    // resets it.
    int retryCount;

    // Also runs ShortestPathCalculator.precompute on the new data. Because the field is static,
    // every instance uses the new graphs from then on.
    static void setGraphData(RoutingGraphs aGraphData) {
        graphData = aGraphData;
        ShortestPathCalculator.precompute(graphData);
    }

    /**
     * Check if graph data has been set on the DirectionsService
     * @return True if graph data has been set
     */
    static boolean hasGraphData() {
        return (graphData != null);
    }

    /**
     * Sets the Google key used for routing; the placeholder value "InsertYourServerKeyHere" clears it.
     * @param apiKey The key to use
     */
    @Deprecated
    public static void setGoogleServerKey(String apiKey){

       // A null apiKey throws NullPointerException here. The placeholder text is matched without
       // regard to case.
       if(apiKey.equalsIgnoreCase("InsertYourServerKeyHere")) {
           googleApiKey = null;
       } else {
           googleApiKey = apiKey;
       }
       // Cleared in every case, so routers created afterwards get a null server key.
       serverKey = null;
    }

    // Starting from 0, the first call makes it 1 and returns true, the second makes it 2 and
    // returns true, and the third makes it 3 and returns false. That allows two retries.
    final boolean shouldRetry() {
        retryCount++;
        return (retryCount <= 2);
    }

    // Overwrites the static keys shared by all instances with the controller's current Google key
    // and clears the server key.
    public DirectionsService() {
        googleApiKey = SdkController.getGoogleAPIKey();
        serverKey = null;

        retryCount = 0;
    }

    @Override
    final public void addRouteRestriction(String aRouteRestriction) {
        routeRestrictions.add(aRouteRestriction);
    }

    @Override
    final public void clearRouteRestrictions() {
        if( routeRestrictions.size() > 0 ) {
            routeRestrictions.clear();
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Query between an origin and a destination point
     *
     * @param origin      Start position
     * @param destination End position
     */
    @Override
    final public void query(GeoPoint2 origin, GeoPoint2 destination) {
        // Drops legs left over from an earlier query so mergeRoutes does not join them with the
        // new ones.
        destinationRoute = null;
        originRoute = null;

        // Null means the point lies outside every graph. When graphs overlap, the first one
        // containing the point is used.
        String originGraphId = getGraphId(origin);
        String destinationGraphId = getGraphId(destination);

        List<GeoPoint2> origins;
        List<GeoPoint2> destinations;
        boolean isOrigin;

        if (originGraphId == null && destinationGraphId == null) {
            // Routing between two points in external street only
            requestRoute(origin, destination, null);
        } else if (originGraphId != null && destinationGraphId != null) {
            // There are graph ids for both origin and destination. Figure out if they are the same or not.
            if (originGraphId.equalsIgnoreCase(destinationGraphId)) {
                // Routing between two points within the same venue only
                requestRoute(origin, destination, originGraphId);
            } else {
                // Three matrices are requested: origin to the origin venue's entries (indoor,
                // stored as originMatrix), the destination venue's entries to destination (indoor,
                // destinationMatrix), and every origin entry to every destination entry through
                // the streets (externalMatrix). onMatrixResult waits until all three are stored.
                splitMode = 1;
                // Routing between two separate venues.
                this.originGraphId = originGraphId;
                this.destinationGraphId = destinationGraphId;

                List<GeoPoint2> originBuildingEntryPoints = getEntryPoints(originGraphId);
                List<GeoPoint2> destinationBuildingEntryPoints = getEntryPoints(destinationGraphId);
                origins =  Collections.singletonList(origin);
                destinations =  originBuildingEntryPoints;
                isOrigin = true;
                requestMatrices(origins, destinations, origin, destination, this.originGraphId, isOrigin);

                origins = destinationBuildingEntryPoints;
                destinations =  Collections.singletonList(destination);
                isOrigin = false;
                requestMatrices(origins, destinations, origin, destination, this.destinationGraphId, isOrigin);

                requestMatrices(originBuildingEntryPoints, destinationBuildingEntryPoints, origin, destination, null, false);
            }
        } else {
            // Routing between a point in an building and on in the outside street.
            splitMode = 0;
            // splitMode 0: exactly one end is inside a venue, and it is linked to the street
            // through that venue's entry points.
            origins = new ArrayList<>();
            origins.add(origin);

            destinations = new ArrayList<>();
            destinations.add(destination);

            // We found a graph region for one of the matrix points. Lets see if it is the origin or destination that has it.
            if (originGraphId != null) {
                // In splitMode 0 the single venue's graph is always kept in originGraphId, even
                // when it contains the destination. The isOrigin flag tells later code which side
                // it was.
                this.originGraphId = originGraphId;

                List<GeoPoint2> buildingEntryPoints = getEntryPoints(originGraphId);

                // The indoor matrix gives one row with an element per entry (origin to each
                // entry). The street matrix gives one row per entry (each entry to destination).
                // Both requests carry isOrigin true.
                requestMatrices(origins, buildingEntryPoints, origin, destination, this.originGraphId, true);

                requestMatrices(buildingEntryPoints, destinations, origin, destination, null, true);
            } else {
                this.originGraphId = destinationGraphId;

                List<GeoPoint2> buildingEntryPoints = getEntryPoints(destinationGraphId);

                // Mirror case: the street matrix runs origin to each entry in one row, and the
                // indoor matrix has one row per entry toward the destination. Both requests carry
                // isOrigin false.
                requestMatrices(origins, buildingEntryPoints, origin, destination, null, false);

                requestMatrices(buildingEntryPoints, destinations, origin, destination, this.originGraphId, false);
            }
        }
    }

    @Override
    final public void queryMultipleDestinations(GeoPoint2 origin, List<GeoPoint2> destinations) {

    }

    /**
     * Sets the travel mode used outside venues; inside venues walking is always used.
     *
     * @param aTravelMode TravelMode as string (WALKING / TRANSIT / ...)
     */
    @Override
    final public void setTravelMode(String aTravelMode) {
        if ((travelMode == null) || (!travelMode.equalsIgnoreCase(aTravelMode))) {
            travelMode = aTravelMode;
        }
    }

    @Override
    final public void setDateTime(int dateTime, boolean isArrival) {
        this.dateTime = dateTime;
        this.dateTimeIsArrival = isArrival;
    }

    @Override
    final public void setOnRouteResultListener(RouteResultCallback routeResultListener) {
        this.routeResultListener = routeResultListener;
    }

    @Override
    final public void setLanguage(String language) {
        this.language = language;
    }

    private void requestMatrices(List<GeoPoint2> origins, List<GeoPoint2> destinations, final GeoPoint2 origin, final GeoPoint2 destination, String graphID, boolean isOrigin) {

        // A null graph id means a street matrix using the chosen travel mode; with a graph id the
        // indoor graph is used and walking is forced.
        boolean insideBuilding = graphID != null;

        OfflineRouter offlineRouter = new OfflineRouter(serverKey, googleApiKey, this.language);
        offlineRouter.routingGraphs = graphData;
        offlineRouter.setTravelMode( insideBuilding ? "WALKING" : travelMode );
        if (this.dateTime > 0) {
            offlineRouter.setDateTime(this.dateTime, this.dateTimeIsArrival);
        }

        // The lambda captures whether the matrix is indoor and which side it belongs to, so
        // onMatrixResult can file it in the right field.
        offlineRouter.setOnDirectionMatrixResultListener( (matrix, aError) -> onMatrixResult(insideBuilding, origin, destination, isOrigin, matrix, aError) );

        if (insideBuilding) {
            offlineRouter.getMatrix(graphID, origins, destinations, graphID);
        } else {
            offlineRouter.getMatrixExternal(origins, destinations);
        }
    }

    // statusCode stays 0 while work continues. Each failing check sets a distinct nonzero value,
    // and any nonzero value ends in a single deliverResult call with the received error.
    private void onMatrixResult(boolean aInsideBuilding, GeoPoint2 aOrigin, GeoPoint2 aDestination, boolean aIsOrigin, DistanceMatrixResponse matrix, SdkError matrixError) {
        int statusCode = 0;

        if ((matrixError != null) || (matrix == null)) {
            statusCode = 1;
            // A missing matrix without an error is reported as error 3008, so the listener still
            // gets an error.
            matrixError = ( matrixError != null ) ? matrixError : new SdkError(3008);
        }

        List<GeoPoint2> originBuildingEntryPoints;
        List<GeoPoint2> destinationBuildingEntryPoints;
        if (statusCode == 0) {
            // Lock up the rest until calling routes
            routeLock.lock();
            // In splitMode 0 this is the only venue involved, because originGraphId holds
            // whichever graph contained an end.
            originBuildingEntryPoints = getEntryPoints(originGraphId);
            if( TextUtil.isNullOrEmpty(originBuildingEntryPoints) ) {
                if( Logger.isDebugMode() ) Logger.LogW(logTag, "No entry points found! Not able to give a response from matrixResultReceiver");
                routeLock.unlock();
                statusCode = 1;
            } else {
                // Fill the correct rows
                if (aInsideBuilding) {
                    // In splitMode 0 only one indoor matrix is requested, so it always goes into
                    // originMatrix.
                    if (splitMode != 0) {
                        if (aIsOrigin) {
                            originMatrix = matrix;
                        } else {
                            destinationMatrix = matrix;
                        }
                    } else {
                        originMatrix = matrix;
                    }
                } else {
                    externalMatrix = matrix;
                }

                // Evaluation starts only when both splitMode 0 matrices are present. The first one
                // to arrive is just stored and the lock released in the final else.
                if (splitMode == 0 && externalMatrix != null && originMatrix != null) {
                    List<DistanceMatrixResponse.Row> internalMatrixRows = originMatrix.rows;
                    List<DistanceMatrixResponse.Row> externalMatrixRows = externalMatrix.rows;

                    // The first row must have elements. Both layouts read row 0 unconditionally:
                    // the single row of one matrix and the first per-entry row of the other.
                    if(    internalMatrixRows == null
                        || internalMatrixRows.size() == 0
                        || internalMatrixRows.get(0).getElements() == null
                        || internalMatrixRows.get(0).getElements().size() == 0
                      )
                    {
                        if( Logger.isDebugMode() ) {
                            boolean rowsIsNull = internalMatrixRows == null;
                            boolean rowsSizeIsZero = rowsIsNull || internalMatrixRows.size() == 0;
                            boolean firstElementsIsNull = rowsSizeIsZero || internalMatrixRows.get(0).getElements() == null;
                            boolean firstElementsSizeIsZero = firstElementsIsNull || internalMatrixRows.get(0).getElements().size() == 0;
                            Logger.LogW(logTag, "Unable to parse the given venue matrix. Not able to give a proper response from matrixResultReceiver\n-- internMatrixRowsIsNull: "
                                    + rowsIsNull + "\n-- internMatrixRowsSizeIsZero: " + rowsSizeIsZero
                                    + "\n-- internMatrixRowsFirstElementElementsIsNull: " + firstElementsIsNull
                                    + "\n-- internMatrixRowsFirstElementElementsSizeIsZero: " + firstElementsSizeIsZero);
                        }
                        routeLock.unlock();
                        statusCode = 2;
                    } else if (externalMatrixRows == null
                        || externalMatrixRows.size() == 0
                        || externalMatrixRows.get(0).getElements() == null
                        || externalMatrixRows.get(0).getElements().size() == 0
                      )
                    {
                        if( Logger.isDebugMode() ) Logger.LogW(logTag, "Unable to parse the given external matrix. Not able to give a proper response from matrixResultReceiver");
                        routeLock.unlock();
                        statusCode = 3;
                    } else {
                        List<DistanceMatrixResponse.Element> internalElements;
                        List<DistanceMatrixResponse.Element> externalElements;

                        int internalMatrixRowsSize = internalMatrixRows.size();
                        int externalMatrixRowsSize = externalMatrixRows.size();

                        double originDuration = -1.0;
                        double destinationDuration = -1.0;
                        int indexOfMin = -1;
                        double minTotalDuration = Double.MAX_VALUE;
                        double toatalDuration;
                        internalElements = internalMatrixRows.get(0).getElements();
                        externalElements = externalMatrixRows.get(0).getElements();

                        int originBuildingEntryPointsSize = originBuildingEntryPoints.size();
                        // Both matrix requests of one query carry the same isOrigin, so this flag
                        // is valid whichever arrives last. Each entry i gets an indoor and a
                        // street duration, and missing data gives -1, which excludes that entry.
                        // Example: indoor durations [60, 120] and street durations [300, 200] give
                        // totals 360 and 320, so entry 1 is chosen.
                        for (int i = 0; i < originBuildingEntryPointsSize; i++) {
                            // With the origin outside, the indoor matrix has one row per entry
                            // (read element 0 of row i) and the street matrix a single row (read
                            // element i). With the origin inside the layouts are swapped.
                            if (!aIsOrigin) {
                                if (internalMatrixRowsSize > i && internalMatrixRows.get(i).getElements() != null && internalMatrixRows.get(i).getElements().size() > 0) {
                                    originDuration = internalMatrixRows.get(i).getElements().get(0).getDuration();
                                } else {
                                    //noinspection ConstantConditions
                                    originDuration = -1.0;
                                }
                                if (externalElements.size() > i) {
                                    destinationDuration = externalElements.get(i).getDuration();
                                } else {
                                    //noinspection ConstantConditions
                                    destinationDuration = -1.0;
                                }
                            } else {
                                if (internalElements.size() > i) {
                                    originDuration = internalElements.get(i).getDuration();
                                } else {
                                    //noinspection ConstantConditions
                                    originDuration = -1.0;
                                }
                                if (externalMatrixRowsSize > i && externalMatrixRows.get(i).getElements() != null && externalMatrixRows.get(i).getElements().size() > 0) {
                                    destinationDuration = externalMatrixRows.get(i).getElements().get(0).getDuration();
                                } else {
                                    //noinspection ConstantConditions
                                    destinationDuration = -1.0;
                                }
                            }

                            if (originDuration >= 0 && destinationDuration >= 0) {
                                toatalDuration = originDuration + destinationDuration;
                                if (toatalDuration < minTotalDuration) {
                                    minTotalDuration = toatalDuration;
                                    indexOfMin = i;
                                }
                            }
                        }

                        // No entry had both durations available, so no combined route can be
                        // built.
                        if (indexOfMin < 0) {
                            if( Logger.isDebugMode() ) Logger.LogW(logTag, "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver");
                            routeLock.unlock();
                            statusCode = 4;
                        } else {

                            // Cleared before the legs are requested so the next query does not see
                            // these matrices. The reentrant lock is still held while the leg
                            // requests are issued.
                            externalMatrix = null;
                            originMatrix = null;

                            GeoPoint2 bestBuildingEntryPoint = originBuildingEntryPoints.get(indexOfMin);

                            // Origin inside: indoor leg from the origin to the entry, then street
                            // leg onward. Otherwise the street leg comes first and the indoor leg
                            // ends at the destination. mergeRoutes uses isOrigin to put them in
                            // that order.
                            if (aIsOrigin) {
                                requestRouteLeg(aOrigin, bestBuildingEntryPoint, originGraphId, true);
                                requestRouteLeg(bestBuildingEntryPoint, aDestination, null, true);
                            } else {
                                requestRouteLeg(aOrigin, bestBuildingEntryPoint, null, false);
                                requestRouteLeg(bestBuildingEntryPoint, aDestination, originGraphId, false);
                            }
                            routeLock.unlock();
                        }
                    }

                } else if (splitMode == 1 && externalMatrix != null && originMatrix != null && destinationMatrix != null) {
                    List<DistanceMatrixResponse.Row> internalMatrixRows ;
                    List<DistanceMatrixResponse.Row> externalMatrixRows  ;
                    List<DistanceMatrixResponse.Row> destinationMatrixRows;


                    internalMatrixRows = originMatrix.rows;
                    externalMatrixRows = externalMatrix.rows;
                    destinationMatrixRows = destinationMatrix.rows;

                    if(   internalMatrixRows == null
                          || internalMatrixRows.size() == 0
                          || internalMatrixRows.get(0).getElements() == null
                          || internalMatrixRows.get(0).getElements().size() == 0
                      )
                    {
                        if( Logger.isDebugMode() ) Logger.LogW(logTag, "Unable to parse the given origin venue matrix. Not able to give a proper response from matrixResultReceiver");
                        routeLock.unlock();
                        statusCode = 5;
                    } else if (destinationMatrixRows == null
                               || destinationMatrixRows.size() == 0
                               || destinationMatrixRows.get(0).getElements() == null
                               || destinationMatrixRows.get(0).getElements().size() == 0
                              )
                    {
                        if( Logger.isDebugMode() ) Logger.LogW(logTag, "Unable to parse the given destination venue matrix. Not able to give a proper response from matrixResultReceiver");
                        routeLock.unlock();
                        statusCode = 6;
                    } else if (externalMatrixRows == null
                               || externalMatrixRows.size() == 0
                               || externalMatrixRows.get(0).getElements() == null
                               || externalMatrixRows.get(0).getElements().size() == 0
                              )
                    {
                        if( Logger.isDebugMode() ) Logger.LogW(logTag, "Unable to parse the given external matrix. Not able to give a proper response from matrixResultReceiver");
                        routeLock.unlock();
                        statusCode = 7;
                    } else {

                        // Entry points are fetched again for both venues, because only the origin
                        // venue's list was loaded above.
                        originBuildingEntryPoints = getEntryPoints(originGraphId);
                        destinationBuildingEntryPoints = getEntryPoints(destinationGraphId);

                        if(    ( originBuildingEntryPoints == null )
                               || ( destinationBuildingEntryPoints == null ) )
                        {
                            if( Logger.isDebugMode() ) Logger.LogW(logTag, "Entrypoints not found. Not able to give a proper response from matrixResultReceiver");
                            routeLock.unlock();
                            statusCode = 8;
                        } else {
                            double externalDuration;
                            double originDuration;
                            double destinationDuration;

                            List<DistanceMatrixResponse.Element> internalElements;

                            int externalVenueRowsSize = externalMatrixRows.size();

                            int originEntryPointsSize = originBuildingEntryPoints.size();
                            int destinationEntryPointsSize = destinationBuildingEntryPoints.size();

                            double minTotalDuration = Double.MAX_VALUE;
                            double totalDuration;


                            int originIndexOfMin = -1;
                            int destinationIndexOfMin = -1;

                            internalElements = internalMatrixRows.get(0).getElements();
                            // Tries every pair of origin entry i and destination entry e: origin
                            // to i (element i of the single indoor row), i to e (element e of
                            // street row i), and e to destination (element 0 of destination row
                            // e). Example: 50+400+30=480 against 70+300+40=410 selects the second
                            // pair.
                            for (int i = 0; i < originEntryPointsSize; i++) {
                                for (int e = 0; e < destinationEntryPointsSize; e++) {

                                    if (internalElements.size() > i) {
                                        //noinspection ConstantConditions
                                        originDuration = internalElements.get(i).getDuration();
                                    } else {
                                        originDuration = -1;
                                    }
                                    List<DistanceMatrixResponse.Element> es;
                                    if (externalVenueRowsSize > i && (es = externalMatrixRows.get(i).getElements()) != null && es.size() > e) {
                                        externalDuration = es.get(e).getDuration();
                                    } else {
                                        externalDuration = -1;
                                    }
                                    if (destinationMatrixRows.size() > e && (es = destinationMatrixRows.get(e).getElements()) != null && es.size() > 0) {
                                        destinationDuration = es.get(0).getDuration();
                                    } else {
                                        destinationDuration = -1;
                                    }

                                    if (originDuration >= 0 && externalDuration >= 0 && destinationDuration >= 0) {
                                        totalDuration = originDuration + externalDuration + destinationDuration;

                                        if (totalDuration < minTotalDuration) {
                                            minTotalDuration = totalDuration;

                                            originIndexOfMin = i;
                                            destinationIndexOfMin = e;
                                        }
                                    }
                                }
                            }

                            if (originIndexOfMin < 0 || destinationIndexOfMin < 0) {
                                if( Logger.isDebugMode() ) Logger.LogW(logTag, "Unable to parse the given matrices. Not able to give a proper response from matrixResultReceiver");
                                routeLock.unlock();
                                statusCode = 9;
                            } else {

                                externalMatrix = null;
                                originMatrix = null;
                                destinationMatrix = null;

                                GeoPoint2 bestOriginBuildingEntryPoint = originBuildingEntryPoints.get(originIndexOfMin);
                                GeoPoint2 bestDestinationBuildingEntryPoint = destinationBuildingEntryPoints.get(destinationIndexOfMin);

                                // The first indoor leg goes to originRoute (isOrigin true). The
                                // street leg, with a null graph, goes to destinationRoute. The
                                // last indoor leg, with isOrigin false in splitMode 1, goes to
                                // externalRoute. mergeRoutes joins them in that order.
                                requestRouteLeg(aOrigin, bestOriginBuildingEntryPoint, originGraphId, true);
                                requestRouteLeg(bestOriginBuildingEntryPoint, bestDestinationBuildingEntryPoint, null, false);
                                requestRouteLeg(bestDestinationBuildingEntryPoint, aDestination, destinationGraphId, false);
                                routeLock.unlock();
                            }
                        }
                    }
                } else {
                    routeLock.unlock();
                }
            }
        } // else if we have got an error occur then continue with error reporting.

        // Any failure reaches the listener exactly once, with a null route.
        if( statusCode != 0 ) {
            deliverResult( null, matrixError );
        }
    }

    // Used when both ends lie in the same graph or both lie outside all graphs. The result goes
    // straight to the listener without merging.
    private void requestRoute(GeoPoint2 origin, GeoPoint2 destination, String graphID) {
        boolean insideBuilding = graphID != null;

        OfflineRouter offlineRouter = new OfflineRouter(serverKey, googleApiKey, this.language);
        offlineRouter.routingGraphs = graphData;
        offlineRouter.setTravelMode( insideBuilding ? "WALKING" : this.travelMode );
        if (this.dateTime > 0) {
            offlineRouter.setDateTime(this.dateTime, this.dateTimeIsArrival);
        }

        for( String rr : routeRestrictions ) {
            offlineRouter.addRouteRestriction(rr);
        }
        // The listener captures this router, so a retry re-runs the same configured request.
        offlineRouter.setOnRouteResultListener((route, error) -> handleRouteResult(offlineRouter, origin, destination, graphID, route, error));

        offlineRouter.query(origin, destination, graphID);
    }

    private void handleRouteResult(OfflineRouter offlineRouter, GeoPoint2 origin, GeoPoint2 destination, String graphID, DirectionsRoute route, SdkError error) {
        if (route == null) {
            // A missing route is retried after one second only when OfflineModeHelper reports the
            // graph unavailable, within the shouldRetry budget. Otherwise, or once the budget is
            // spent, the original error is delivered.
            if( !OfflineModeHelper.isGraphAvailable() ) {
                new Timer().schedule(new java.util.TimerTask() {
                    @Override
                    public final void run() {
                        if(shouldRetry()) {
                            offlineRouter.query(origin, destination, graphID);
                        } else {
                            deliverResult(route, error);
                        }
                    }
                }, 1000);
            } else {
                deliverResult(route, error);
            }
        } else{
            if( Logger.isDebugMode() ) {
                Logger.Log(logTag, "route found");
            }

            deliverResult(route, error);
        }
    }

    // Same setup as requestRoute, but the result feeds mergeRoutes instead of the listener.
    private void requestRouteLeg(GeoPoint2 origin, GeoPoint2 destination, String graphID, boolean isOrigin) {
        boolean insideBuilding = graphID != null;

        OfflineRouter offlineRouter = new OfflineRouter(serverKey, googleApiKey, this.language);
        offlineRouter.routingGraphs = graphData;
        offlineRouter.setTravelMode( insideBuilding ? "WALKING" : this.travelMode );
        if (this.dateTime > 0) {
            offlineRouter.setDateTime(this.dateTime, this.dateTimeIsArrival);
        }

        for( String rr : routeRestrictions ) {
            offlineRouter.addRouteRestriction(rr);
        }
        offlineRouter.setOnRouteResultListener((route, error) -> handleRouteLegResult(offlineRouter, origin, destination, graphID, isOrigin, route, error));
        offlineRouter.query(origin, destination, graphID);

    }

    private void handleRouteLegResult(OfflineRouter offlineRouter, GeoPoint2 origin, GeoPoint2 destination, String graphID, boolean isOrigin, DirectionsRoute route, SdkError error) {
        if (route == null) {
            // A missing leg is always retried after one second while shouldRetry allows it. After
            // that, error 3002 is delivered and the leg never reaches mergeRoutes.
            new Timer().schedule(new java.util.TimerTask() {
                @Override
                public final void run() {
                    if(shouldRetry()) {
                        offlineRouter.query(origin, destination, graphID);
                    }else{
                        deliverResult(null, new SdkError(3002));
                    }
                }
            }, 1000);

        } else{
            mergeRoutes(route, graphID, isOrigin);
        }
    }

    // Files the leg under a field chosen by graphID and isOrigin, then merges once every leg
    // expected for splitMode has arrived. In splitMode 0 the indoor leg is always originRoute and
    // the street leg destinationRoute, whatever their direction.
    private void mergeRoutes(DirectionsRoute directionsRoute, String graphID, boolean isOrigin) {
        routeLock.lock();
        boolean transit = this.travelMode.equalsIgnoreCase("TRANSIT");
        boolean insideBuilding = graphID != null;

        SdkError routeError = new SdkError(3002);

        if (insideBuilding) {
            if (splitMode != 0) {
                if (isOrigin) {
                    originRoute = directionsRoute;
                } else {
                    externalRoute = directionsRoute;
                }
            } else {
                originRoute = directionsRoute;
            }
        } else {
            destinationRoute = directionsRoute;
        }
        if (splitMode == 0) {
            if (originRoute != null && destinationRoute != null) {
                List<Route> routes;
                // The indoor legs go first when the origin is in the venue; otherwise the street
                // legs go first.
                if (isOrigin) {
                    routes = mergeLegs(originRoute.getLegs(), destinationRoute.getLegs(), true, transit);
                } else {
                    routes = mergeLegs(destinationRoute.getLegs(), originRoute.getLegs(), false, transit);
                }

                destinationRoute = null;
                originRoute = null;

                // Released before delivering, so the listener runs without holding the shared
                // lock.
                routeLock.unlock();

                DirectionsRoute mergedRoute = new DirectionsRoute(routes);

                deliverResult(mergedRoute, null);
            } else {
                routeLock.unlock();
            }
        } else {
            if (originRoute != null && destinationRoute != null && externalRoute != null) {
                // The order of merging matters.
                List<Route> routes;
                List<Route> routes1 = mergeLegs(originRoute.getLegs(), destinationRoute.getLegs(), true, transit);
                routes = mergeLegs(routes1, externalRoute.getLegs(), false, transit);

                externalRoute = null;
                destinationRoute = null;
                originRoute = null;

                routeLock.unlock();

                DirectionsRoute mergedRoute = new DirectionsRoute(routes);

                deliverResult(mergedRoute, null);
            } else {
                routeLock.unlock();
            }
        }
    }

    // Joins two leg lists end to start. The result holds all legs of A but the last, one combined
    // leg from A's last and B's first (distance and duration summed, A's start point, B's end
    // point), then B's remaining legs. Example: 3 legs and 2 legs give 4. If either list is null
    // or empty, the other list is returned as is.
    private List<Route> mergeLegs(List<Route> legsA, List<Route> legsB, boolean aIsOrigin, boolean aIsTransit) {

        if (TextUtil.isNullOrEmpty(legsA)) {
            return legsB;
        }

        if (TextUtil.isNullOrEmpty(legsB)) {
            return legsA;
        }

        List<Route> legs = new ArrayList<>();

        int lastIndexLegsA = legsA.size() - 1;
        // Equal to the last index, so the loop copies every leg of A except the last.
        int legsASize = lastIndexLegsA;
        for (int i = 0; i < legsASize; i++) {
            legs.add(legsA.get(i));
        }

        Route lastLegA = legsA.get(lastIndexLegsA);
        Route firstLegB = legsB.get(0);
        float mergeDistance = lastLegA.getDistance() + firstLegB.getDistance();
        float mergeDuration = lastLegA.getDuration() + firstLegB.getDuration();

        // Both legs must have at least one step; an empty step list throws
        // IndexOutOfBoundsException here.
        RouteStep lastLegAStep = lastLegA.getSteps().get(lastLegA.getSteps().size() - 1);
        RouteStep firstLegBStep = firstLegB.getSteps().get(0);

        // For transit, two walking steps meeting at the joint are folded into one walking step, so
        // the merged leg shows a single walk.
        if (aIsTransit && lastLegAStep.getTravelMode().equals("WALKING") && firstLegBStep.getTravelMode().equals("WALKING")) {
            RouteStep mergeRouteStep = new RouteStep();
            List<RouteStep> mergeRouteSteps = new ArrayList<>();
            if (aIsOrigin) {
                mergeRouteStep.setManeuver(lastLegAStep.getManeuver());
                mergeRouteStep.setAbutters(lastLegAStep.getAbutters());
                mergeRouteStep.setHighway(travelMode);
                List<RouteStep> steps = firstLegBStep.getSteps();
                // B's first step has no sub-steps, so a new walking step wrapping all of A's
                // last-leg steps takes its place.
                if (steps == null) {
                    // Created manual route.
                    mergeRouteStep.setTravelMode("WALKING");
                    mergeRouteStep.setSteps(lastLegA.getSteps());
                    firstLegBStep = mergeRouteStep;
                } else {
                    // Inserting at index i keeps A's steps in their original order ahead of B's
                    // existing sub-steps. This changes the list held by B's first step in place.
                    int stepsSize = legsA.get(lastIndexLegsA).getSteps().size();
                    for (int i = 0; i < stepsSize; i++) {
                        steps.add(i, legsA.get(lastIndexLegsA).getSteps().get(i));
                    }
                    firstLegBStep.setSteps(steps);
                }

                // The merged leg's steps are the combined walking step followed by B's first-leg
                // steps from index 1 on.
                mergeRouteSteps.add(firstLegBStep);
                List<RouteStep> firstLegBSteps = legsB.get(0).getSteps();
                int stepsSize = firstLegBSteps.size();
                for (int i = 1; i < stepsSize; i++) {
                    mergeRouteSteps.add(firstLegBSteps.get(i));
                }
            } else {
                // Keeps every step of A's last leg except the final one, which is replaced by the
                // combined walking step below.
                List<RouteStep> steps = legsA.get(lastIndexLegsA).getSteps();
                int stepsSize = steps.size() - 1;
                for (int i = 0; i < stepsSize; i++) {
                    mergeRouteSteps.add(steps.get(i));
                }

                mergeRouteStep.setManeuver(firstLegBStep.getManeuver());
                mergeRouteStep.setAbutters(firstLegBStep.getAbutters());
                mergeRouteStep.setHighway(travelMode);

                steps = lastLegAStep.getSteps();
                if (steps == null) {
                    //Created manual route.
                    mergeRouteStep.setTravelMode("WALKING");
                    mergeRouteStep.setSteps(legsB.get(0).getSteps());
                    lastLegAStep = mergeRouteStep;
                } else {
                    // B's first-leg steps are appended into the sub-step list of A's final step in
                    // place.
                    steps.addAll(legsB.get(0).getSteps());
                    lastLegAStep.setSteps(steps);
                }

                mergeRouteSteps.add(lastLegAStep);
            }
            legs.add(new Route(mergeDistance, mergeDuration, lastLegA.getStartPoint(), firstLegB.getEndPoint(), mergeRouteSteps));
        } else {
            // Without a walking joint, B's first-leg steps are appended to A's last-leg step list
            // in place, and that same list becomes the merged leg's steps.
            List<RouteStep> routeSteps = legsA.get(lastIndexLegsA).getSteps();
            routeSteps.addAll(legsB.get(0).getSteps());
            legs.add(new Route(mergeDistance, mergeDuration, lastLegA.getStartPoint(), firstLegB.getEndPoint(), routeSteps));
        }
        int legsBSize = legsB.size();
        for (int i = 1; i < legsBSize; i++) {
            legs.add(legsB.get(i));
        }
        return legs;
    }

    // When graph data or its graphs are missing, this throws SdkException in debug mode and
    // returns null otherwise. Query then takes the street-only path.
    private static String getGraphId(GeoPoint2 point) {
        if (point == null) return null;
        if (graphData == null) {
            if( Logger.isDebugMode() ) {
                throw new SdkException("MPDirectionsService.getGraphId(): Graph data hasn't been set");
            } else {
                return null;
            }
        }

        RoutingGraph[] graphs = graphData.graphs;
        if (graphs == null) {
            if( Logger.isDebugMode() ) {
                throw new SdkException("MPDirectionsService.getGraphId(): Graph data hasn't been set");
            } else {
                return null;
            }
        }

        String graphId = null;
        for (RoutingGraph graph : graphs) {
            if (graph.containsPoint(point)) {
                graphId = graph.graphId;
                break;
            }
        }
        return graphId;
    }

    // Finds the venue whose graph id matches regardless of case and returns a new list holding its
    // entry points. Returns null when graphId is null, when there is no venue manager, when no
    // venue matches, or when the venue has no entry points.
    private static List<GeoPoint2> getEntryPoints(String graphId) {
        List<GeoPoint2> points = null;
        if (graphId != null) {
            VenueManager venueManager = SdkController.getVenues();
            if (venueManager != null) {
                List<GeoPoint2> entryPoints = null;
                for (Venue venue : venueManager.getVenues()) {
                    if( venue.getGraphId().equalsIgnoreCase(graphId)) {
                        entryPoints = venue.getEntryPoints();
                        break;
                    }
                }
                if (entryPoints != null) {
                    points = new ArrayList<>(entryPoints);
                }
            }
        }
        return points;
    }

    // Does nothing without a listener. A delivered route first gets an array snapshot of the
    // current restrictions, so later changes to the list do not affect it.
    final void deliverResult(DirectionsRoute route, SdkError error) {
       if (routeResultListener != null) {
           if( route != null ) {
               String[] fixedRestrictions = routeRestrictions.toArray(new String[0]);

               route.setRestrictions(fixedRestrictions);

               routeResultListener.onRouteResult(route, error);
           } else {
               routeResultListener.onRouteResult(null, error);
           }
       }
    }
}
