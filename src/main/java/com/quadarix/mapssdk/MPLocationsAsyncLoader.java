/*
 * Supplies map locations to the SDK, keeping them in static maps keyed by SdkController's current
 * data key so every loader instance shares one cache. getLocationsAsync first checks that cache:
 * when it is missing or a data sync is asked for, loadData fetches the full set or reads the
 * offline file, and only that load result reaches the caller. Otherwise the query either becomes a
 * server URL answered through DetailResultCallback, or is evaluated against the cache by a
 * map-extent fast path or by queryLocations, which filters and sorts. Each call overwrites the
 * query, callback and mode fields that the later steps read.
 */
package com.quadarix.mapssdk;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.quadarix.mapssdk.error.SdkError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class MPLocationsAsyncLoader extends OfflineDataLoader<List<MapLocation>> implements LocationDataSource
{
    static final String TAG = MPLocationsAsyncLoader.class.getSimpleName();

    /**
     * Runs loadData when getLocationsAsync finds no usable cache; the list passed in is the
     * current cache contents, which loadData does not use.
     */
    DataLoaderCallback<List<MapLocation>> listener = this::loadData;

    /**
     * Set from checkIfOfflineDataIsAvailable on each load; loadData and SyncResultCallback read it
     * to decide whether the offline file can stand in for the server.
     */
    boolean offlineAvailable;

    /**
     * Seconds since the epoch, stamped just before a local evaluation so isActive judges every
     * location of one query against the same instant.
     */
    private long lastFetchTime;
    boolean cancelled = false;

    /**
     * The UrlReader currently in flight, replaced by each server request; cancelRequest forwards
     * only to this one.
     */
    UrlReader activeRequest;

    /**
     * Receives results passed to deliverResult, which the network callbacks and loadData use;
     * callback below receives local results through notifyCallback. getLocationsAsync sets both to
     * the same listener.
     */
    LocationsReadyListener pendingCallback;

    LocationsReadyListener callback;
    SearchQuery query;
    /**
     * Copied from the query, then changed to 3 when mode 1 or 2 finds the device offline, which
     * sends the query to the cache.
     */
    int queryMode;

    /**
     * Reused on every call and cleared before use; clearCachedData sets these three to null.
     */
    HashMap<String, String> urlParams = new HashMap<>(5);
    StringBuilder urlBuilder = new StringBuilder();
    StringBuilder joinBuilder = new StringBuilder();

    /**
     * Holds the last URL sent through DetailResultCallback; only the server path sets it.
     */
    String requestUrl;
    boolean dataSync = false;

    /**
     * Static, so shared by all loaders: data key to the full location list. save keeps it aligned
     * with cachedLocationsById, which maps the same key to location id to the same MapLocation
     * objects.
     */
    static HashMap<String, List<MapLocation>> cachedLocations;
    static HashMap<String, HashMap<String, MapLocation>> cachedLocationsById;

    static int sequence = 0;

    /**
     * Used by both parse methods; built once in the constructor with GeometryDeserializer
     * registered.
     */
    private final Gson gson;

    @Override
    public final void getMIDataAsync(DataReadyListener<List<MapLocation>> listener)
    {
    }

    // Deserializes a geometry as a point or a polygon, depending on its "type" member
    final class GeometryDeserializer implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // The geometry must be a JSON object; getAsJsonObject throws for any other JSON shape.
            JsonObject jObj = json.getAsJsonObject();
            JsonElement type = jObj.get("type");
            if (type != null)
            {
                String value = type.getAsString();
                switch (value)
                {
                    case "Point":
                        return context.deserialize(jObj, GeoPoint2.class);
                    case "Polygon":
                        return context.deserialize(jObj, GeoPolygon.class);
                }
            }
            // A missing type member, or any type other than Point and Polygon, gives a null
            // geometry rather than an error.
            return null;
        }
    }

    public MPLocationsAsyncLoader()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every field declared as GeometryType is routed through GeometryDeserializer while
        // parsing locations.
        gsonBuilder.registerTypeAdapter(GeometryType.class, new GeometryDeserializer());
        gson = gsonBuilder.create();
    }

    @Override
    public final void cancelRequest()
    {
        cancelled = true;
        if (activeRequest != null) activeRequest.cancelRequest();
    }

    @Override
    protected final String getFilename()
    {
        // The file name joins the API key and the current language, so each key and language pair
        // has its own offline file; getDefaultFilename uses the fallback language instead.
        return SdkController.getApiKeyInternal() + "_locations_" + SdkController.getCurrentLanguage();
    }

    @Override
    protected final String getDefaultFilename()
    {
        return SdkController.getApiKeyInternal() + "_locations_" + SdkController.getDefaultLanguageFallback();
    }

    @Override
    protected final List<MapLocation> parseInputStreamResult(InputStream is)
    {
        // A null stream gives null, as a parse failure does.
        if (is == null) return null;

        List<MapLocation> result = null;
        long startNs = 0;
        if (Logger.isDebugMode())
        {
            startNs = System.nanoTime();
            Logger.Log(TAG, ".parseInputStreamResult():  Will parse results...");
        }

        try
        {
            InputStreamReader r = new InputStreamReader(is);
            // The JSON must be an array of location features; Gson builds an
            // ArrayList<LocationFeature>, which is returned as List<MapLocation>.
            Type t = new TypeToken<ArrayList<LocationFeature>>()
            {
            }.getType();
            List<MapLocation> parsed = gson.fromJson(r, t);
            is.close();
            result = parsed;
        }
        catch (IOException | JsonIOException | JsonSyntaxException e)
        {
            if (Logger.isDebugMode()) Logger.LogE(TAG, e.getMessage());
        }

        if (Logger.isDebugMode())
        {
            if (result != null)
            {
                // Nanoseconds to milliseconds: 2,500,000 ns is logged as 2.50ms.
                float durationMs = 1e-6f * (System.nanoTime() - startNs);
                Logger.Log(TAG, String.format(Locale.US, ".parseInputStreamResult():  ... gson.fromJson() [] took %.2fms", durationMs));
            }
            else
            {
                Logger.Log(TAG, "parseInputStreamResult(): Failed to parse location data ");
            }
        }

        return result;
    }

    @Override
    protected final List<MapLocation> parseStringResult(String s)
    {
        // Null or empty text gives null without calling Gson.
        if (EmptinessUtils.isEmpty(s)) return null;

        List<MapLocation> result = null;
        long startNs = 0;
        if (Logger.isDebugMode())
        {
            startNs = System.nanoTime();
            Logger.Log(TAG, ".parseStringResult():  Will parse results...");
        }

        try
        {
            Type t = new TypeToken<ArrayList<LocationFeature>>()
            {
            }.getType();
            result = gson.fromJson(s, t);
        }
        catch (JsonSyntaxException e)
        {
            if (Logger.isDebugMode()) Logger.LogE(TAG, e.getMessage());
        }

        if (Logger.isDebugMode())
        {
            if (result != null)
            {
                float durationMs = 1e-6f * (System.nanoTime() - startNs);
                Logger.Log(TAG, String.format(Locale.US, ".parseStringResult():  ... gson.fromJson() [] took %.2fms", durationMs));
            }
            else
            {
                Logger.Log(TAG, "parseStringResult(): Failed to parse location data ");
            }
        }

        return result;
    }

    /**
     * Keeps the locations whose activeFrom and activeTo properties, compared as epoch seconds,
     * enclose the current time with both bounds inclusive; a missing bound leaves that side open.
     * Null or empty input is returned as is, and a new list is returned otherwise.
     */
    static List<MapLocation> filterActive(List<MapLocation> list)
    {
        if (TextUtil.isNullOrEmpty(list))
        {
            return list;
        }

        long now = System.currentTimeMillis() / 1000;

        List<MapLocation> result = new ArrayList<>(list.size());
        for (MapLocation location : list)
        {
            Long activeFrom = (Long) location.getProperty("activeFrom");
            Long activeTo = (Long) location.getProperty("activeTo");

            // Example: activeFrom 1000 with now 999 drops the location, while now 1000 keeps it,
            // since only a strictly earlier or later time excludes it.
            if (activeFrom != null && now < activeFrom ||
                activeTo != null && now > activeTo)
            {
                continue;
            }

            result.add(location);
        }
        return result;
    }

    /**
     * Replaces each location with the cached object of the same id for the current data key,
     * keeping input order and dropping ids not cached. It expects that key's id map to exist, as
     * save creates it.
     */
    static List<MapLocation> resolveCached(List<MapLocation> list)
    {
        if (TextUtil.isNullOrEmpty(list))
        {
            return list;
        }

        List<MapLocation> result = new ArrayList<>(list.size());
        HashMap<String, MapLocation> tmp = cachedLocationsById.get(SdkController.resolveCurrentDataKey());
        for (MapLocation location : list)
        {
            MapLocation cachedLocation = tmp.get(location.getId());
            if (cachedLocation != null)
            {
                result.add(cachedLocation);
            }
        }
        return result;
    }

    @Override
    public final boolean isOfflineDataAvailable(String key, String language)
    {
        return checkIfOfflineDataIsAvailable();
    }

    @Override
    public final void save(List<MapLocation> newData)
    {
        // A null list leaves the cache untouched.
        if (newData == null) return;

        String key = SdkController.resolveCurrentDataKey();
        if (cachedLocations != null)
        {
            // An existing list for this key is emptied and refilled in place, so the stored list
            // object stays the same one.
            if (cachedLocations.get(key) != null)
            {
                cachedLocations.get(key).clear();
                cachedLocations.get(key).addAll(newData);
                cachedLocationsById.get(key).clear();
            }
            else
            {
                // newData itself is stored, not a copy, so later changes to that list change the
                // cache.
                cachedLocations.put(key, newData);
            }
        }
        else
        {
            // The first save creates both maps; clearCachedData nulls only cachedLocations, so
            // this branch also replaces the id map that survived it.
            cachedLocations = new HashMap<>(1);
            cachedLocationsById = new HashMap<>(1);

            cachedLocations.put(key, newData);
        }
        // The id map is rebuilt from the stored list on every save; when two locations share an
        // id, the later one wins.
        cachedLocationsById.put(key, new HashMap<>(newData.size()));
        HashMap<String, MapLocation> tmp = cachedLocationsById.get(key);

        for (MapLocation location : cachedLocations.get(key))
        {
            tmp.put(location.getId(), location);
        }
    }

    @Override
    public final List<MapLocation> get()
    {
        // Null when nothing was saved for the current data key.
        return cachedLocations != null ? cachedLocations.get(SdkController.resolveCurrentDataKey()) : null;
    }

    @Override
    public final boolean isOfflineDataAvailable()
    {
        return checkIfOfflineDataIsAvailable();
    }

    @Override
    public final void clearCachedData()
    {
        // Only cachedLocations is dropped; cachedLocationsById survives, so getLocationById can
        // still answer. Because urlParams becomes null, later queries that reach URL building get
        // error 1017.
        cachedLocations = null;
        urlParams = null;
        urlBuilder = null;
        joinBuilder = null;
    }

    /**
     * Joins the list with commas through the shared joinBuilder, leaving out null and empty names;
     * for example ["shop", "cafe"] gives "shop,cafe".
     */
    private String joinValues(List<String> featureList)
    {
        StringBuilder sb = joinBuilder;
        sb.setLength(0);
        for (int i = 0, s = featureList.size(); i < s; i++)
        {
            String featureName = featureList.get(i);

            if (featureName != null && featureName.length() > 0)
            {
                if (i > 0) sb.append(',');
                sb.append(featureName);
            }
        }

        return sb.toString();
    }

    @Override
    protected final void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    public final List<MapLocation> getLocations()
    {
        return cachedLocations != null ? cachedLocations.get(SdkController.resolveCurrentDataKey()) : null;
    }

    @Override
    public final MapLocation getLocationById(String locationId)
    {
        // Null for an empty id, when nothing has been cached, or when the id is unknown for the
        // current data key.
        MapLocation result = null;
        if (!TextUtils.isEmpty(locationId) && cachedLocationsById != null)
        {
            HashMap<String, MapLocation> tmp = cachedLocationsById.get(SdkController.resolveCurrentDataKey());
            if (tmp != null)
            {
                result = tmp.get(locationId);
            }
        }
        return result;
    }

    final void deliverResult(List<MapLocation> result, final SdkError error)
    {
        // The result is dropped when no pending callback is set.
        if (pendingCallback != null) pendingCallback.onLocationsReady(result, error);
    }

    /**
     * Loads the whole location set for the current data key and reports it through deliverResult,
     * never through the query callback.
     */
    private void loadData(List<MapLocation> result)
    {
        if (NetworkUtils.isOnline())
        {
            // The sync request uses SdkController's current language, not the query language held
            // in mLanguage.
            final UrlTemplate urlTemplate = new UrlTemplate("https://api.quadarix.com/sync/locations?solutionId={solutionId}&lr={lang}&v=2");
            HashMap<String, String> params = new HashMap<>();
            params.put("solutionId", SdkController.getApiKeyInternal());
            params.put("lang", SdkController.getCurrentLanguage());
            String url = urlTemplate.generate(params);

            activeRequest = new MPLocationsAsyncLoader$SyncResultCallback(this);
            // Unlike the detail request, the sync request also passes the value from getTimestamp.
            String timeStamp = getTimestamp();
            activeRequest.readUrl(url, timeStamp);
        }
        else
        {
            // Offline: when mDataLoadedFromFile is set (getLocationsAsync sets it when the cache
            // already held data), a null list with no error is delivered; else the offline file,
            // when present, is loaded into the cache and delivered; else error 1018.
            if (mDataLoadedFromFile || offlineAvailable)
            {
                if (mDataLoadedFromFile)
                {
                    deliverResult(null, null);
                }
                else
                {
                    save(load());
                    deliverResult(get(), null);
                }
            }
            else
            {
                deliverResult(null, new SdkError(1018));
            }
        }
    }

    @Override
    public final void getLocationsAsync(final SearchQuery query, final LocationsReadyListener callback)
    {
        String url = null;

        this.query = query;
        this.callback = callback;
        pendingCallback = callback;

        // A data sync forces the load path even when the cache holds data.
        dataSync = query.isDataSync();
        // The query language, or the SDK's current one when the query has none, feeds the lang URL
        // parameter.
        mLanguage = query.getLanguage();
        if (TextUtils.isEmpty(mLanguage))
        {
            mLanguage = SdkController.getCurrentLanguage();
        }

        /// Without cached locations for the current data key, or when a data sync is requested, load the data first
        String venueId = SdkController.resolveCurrentDataKey();
        // On this path the query itself is not evaluated: the caller receives only the load
        // outcome through pendingCallback and must query again.
        if (cachedLocations == null || cachedLocations.get(venueId) == null || dataSync)
        {
            this.offlineAvailable = checkIfOfflineDataIsAvailable();

            List<MapLocation> result = get();
            // True here means the cache already held data before this load, which loadData treats
            // as nothing further to deliver when offline.
            mDataLoadedFromFile = result != null;

            listener.onDataLoaderFinished(result);

            return;
        }
        else
        {
            queryMode = query.getQueryMode();
            UrlTemplate u;
            final SearchQuery q = this.query;
            HashMap<String, String> params = urlParams;

            if (params == null)
            {
                // urlParams is null only after clearCachedData; the empty URL leads to error 1017
                // below.
                url = "";
            }
            else
            {
                params.clear();
                params.put("solutionId", SdkController.getApiKeyInternal());
                params.put("lang", mLanguage);

                // A location id selects the details endpoint, and venue, building and floor are
                // then not sent.
                if (q.getLocationId() == null)
                {
                    params.put("venue", q.getVenue());
                    params.put("building", q.getBuilding());
                    // Integer.MAX_VALUE marks no floor filter and is sent as "all"; floor 2 is
                    // sent as "2".
                    params.put("floor", q.getFloorIndex() < Integer.MAX_VALUE ? Integer.toString(q.getFloorIndex()) : "all");
                    u = new UrlTemplate("https://api.quadarix.com/{solutionId}/api/locations/{venue}/{building}/{floor}?lr={lang}&includeOutsidePOI=true&v=2");
                }
                else
                {
                    params.put("locationId", q.getLocationId());
                    u = new UrlTemplate("https://api.quadarix.com/{solutionId}/api/locations/details/{locationId}?lr={lang}&v=2");
                }

                final StringBuilder sb = urlBuilder;
                sb.setLength(0);

                sb.append(u.generate(params));


                if (q.getMapExtend() != null)
                {
                    sb.append("&bbox=");
                    sb.append(q.getMapExtend().toUrlValue());
                }

                if (q.getCategories() != null)
                {
                    sb.append("&categories=");
                    sb.append(joinValues(q.getCategories()));
                }

                if (q.getTypes() != null)
                {
                    sb.append("&types=");
                    sb.append(joinValues(q.getTypes()));
                }

                // take and radius are sent only when positive, so 0 means no limit; a maxResults
                // of 20 adds &take=20.
                if (q.getMaxResults() > 0)
                {
                    sb.append("&take=");
                    sb.append(q.getMaxResults());
                }

                if (q.getRadius() > 0)
                {
                    sb.append("&radius=");
                    sb.append(q.getRadius());
                }

                if (!q.getOrderBy().equals("no_order"))
                {
                    sb.append("&orderBy=");
                    sb.append(q.getOrderBy());

                    // For any order other than relevance, the sort order value is appended as its
                    // own query item after '&', with no key.
                    if (!q.getOrderBy().equals("relevance"))
                    {
                        sb.append('&');
                        sb.append(q.getSortOrder());
                    }
                }

                if (q.getNear() != null)
                {
                    sb.append("&near=");
                    sb.append(q.getNear().getCoordinatesAsString());
                }

                if (q.getQuery() != null)
                {
                    sb.append("&q=");
                    // The query text is percent-encoded; the other values are appended as they
                    // are.
                    sb.append(Uri.encode(q.getQuery()));
                }

                url = sb.toString();
            }

            if (url.length() == 0)
            {
                notifyCallback(null, new SdkError(1017));
            }
            else
            {
                final boolean isOnline = NetworkUtils.isOnline();

                /// Decide whether we should make a call to the server based on query mode
                boolean requestDone = false;
                switch (queryMode)
                {
                    // Modes 1 and 2 act alike: online they go to the server, offline they become
                    // mode 3 and use the cache.
                    case 1:
                        if (!isOnline)
                        {
                            queryMode = 3;
                        }
                        else
                        {
                            requestDone = true;
                        }
                        break;
                    case 2:
                        if (!isOnline)
                        {
                            queryMode = 3;
                        }
                        else
                        {
                            requestDone = true;
                        }
                        break;
                    // Mode 0 uses the server only when no cache exists, which the check above
                    // already ruled out, so it answers from the cache; any other mode, such as 3,
                    // also does.
                    case 0:
                        requestDone = cachedLocations == null;
                        break;
                }

                if (requestDone)
                {
                    // The request stores its URL and goes through DetailResultCallback, whose
                    // result reaches pendingCallback rather than callback.
                    requestUrl = url;
                    activeRequest = new MPLocationsAsyncLoader$DetailResultCallback(this);
                    activeRequest.readUrl(url);
                }
                else
                {
                    lastFetchTime = System.currentTimeMillis() / 1000;
                    if (query.getLocationId() != null)
                    {
                        final String locationId = query.getLocationId();
                        if (callback != null)
                        {
                            // An id missing from the cache gives a null location, which isActive
                            // rejects, so it is reported as error 1016 like an inactive one.
                            MapLocation location = cachedLocationsById.get(SdkController.resolveCurrentDataKey()).get(locationId);
                            if (isActive(location))
                            {
                                notifyCallback(Collections.singletonList(location), null);
                            }
                            else
                            {
                                notifyCallback(null, new SdkError(1016));
                            }
                        }
                    }
                    else
                    {
                        HashMap<String, MapLocation> tmp = cachedLocationsById.get(SdkController.resolveCurrentDataKey());
                        float zoomLevel = query.getZoomLevel();
                        int floorIndex = query.getFloorIndex();
                        BoundingBox mapExtend = query.getMapExtend();
                        // Fast path for a map view on one floor: only activity, floor, the display
                        // rule's zoom threshold and the extent are checked; categories, types,
                        // text, ordering and maxResults are ignored.
                        if (mapExtend != null && (zoomLevel >= 0 && floorIndex != Integer.MAX_VALUE))
                        {
                            /// Active locations on the floor, shown at the zoom level and inside the map extent
                            String locationDataKey = SdkController.resolveCurrentDataKey();
                            // Initial capacity is a quarter of the cache, so 400 locations give
                            // 100; the list grows past it as needed.
                            List<MapLocation> result = new ArrayList<>(tmp.size() >> 2);
                            for (MapLocation location : cachedLocations.get(locationDataKey))
                            {
                                if (isActive(location))
                                {
                                    if (location.getFloorIndex() == floorIndex)
                                    {
                                        LocationDisplayRule displayRule = location.getDisplayRule();
                                        // Locations without a display rule never appear on this
                                        // path; with zoomLevelOn 16, zoom 15 hides a location and
                                        // zoom 16 shows it.
                                        if (displayRule != null && zoomLevel >= displayRule.getZoomLevelOn())
                                        {
                                            BoundingBox b = mapExtend;
                                            if (b != null && b.isInside(location.getPoint()))
                                            {
                                                result.add(tmp.get(location.getId()));
                                            }
                                        }
                                    }
                                }
                            }

                            notifyCallback(result, null);
                        }
                        else if (mapExtend != null && zoomLevel == 0 && floorIndex == Integer.MAX_VALUE)
                        {
                            /// Active locations inside the map extent, on any floor
                            String locationDataKey = SdkController.resolveCurrentDataKey();
                            List<MapLocation> result = new ArrayList<>(tmp.size() >> 2);
                            BoundingBox b;
                            // Reached only with zoom exactly 0 and no floor filter; any other zoom
                            // without a floor falls through to queryLocations.
                            for (MapLocation location : cachedLocations.get(locationDataKey))
                            {
                                if (isActive(location))
                                {
                                    b = mapExtend;
                                    if (b.isInside(location.getPoint()))
                                    {
                                        result.add(tmp.get(location.getId()));
                                    }
                                }
                            }

                            notifyCallback(result, null);
                        }
                        else
                        {
                            // Every other shape of query, including those without a map extent,
                            // gets the full filter in queryLocations.
                            queryLocations();
                        }
                    }
                }
            }
        }
    }

    /**
     * Bounds are inclusive and checked against lastFetchTime rather than the clock, so the result
     * depends on when that field was last stamped; a null location is inactive.
     */
    private boolean isActive(MapLocation location)
    {
        if (location == null) return false;

        boolean isActive = true;

        Long from = (Long) location.getProperty("activeFrom");
        Long to = (Long) location.getProperty("activeTo");

        if (from != null) isActive = lastFetchTime >= from;
        if (isActive && to != null) isActive = lastFetchTime <= to;

        return isActive;
    }

    /**
     * Evaluates the stored query against the cache for the current data key, filter by filter,
     * then sorts and trims. Each step either rejects the location with continue or lets it
     * through; accepted locations are taken from the id map.
     */
    private void queryLocations()
    {
        SearchQuery q = query;

        HashMap<String, MapLocation> tmp = cachedLocationsById.get(SdkController.resolveCurrentDataKey());
        List<MapLocation> result = new ArrayList<>(tmp.size());

        List<String> categories = q.getCategories();
        List<String> types = q.getTypes();
        String building = q.getBuilding();
        String venue = q.getVenue();
        GeoPoint2 near = q.getNear();
        int radius = q.getRadius();
        int floorIndex = q.getFloorIndex();
        // The text is lowercased once with Locale.ROOT so the contains checks below are
        // case-insensitive and independent of the device locale.
        String query = q.getQuery() != null ? q.getQuery().toLowerCase(Locale.ROOT) : null;
        BoundingBox mapExtend = q.getMapExtend();
        boolean includeOutsidePOI = q.isIncludeOutsidePOI();
        boolean sort = !q.getOrderBy().equals("no_order");

        BoundingBox b;
        String locationVenue, locationBuilding;
        EVALUATE_QUERY_STEP_C:
        for (MapLocation location : cachedLocations.get(SdkController.resolveCurrentDataKey()))
        {
            boolean accept = isActive(location);
            if (!accept)
            {
                continue EVALUATE_QUERY_STEP_C;
            }

            // A location passes when any query category equals any of its categories, ignoring
            // case; one without categories is rejected whenever categories are given.
            if (categories != null)
            {
                String[] locationCategories = location.getCategories();
                accept = locationCategories != null && locationCategories.length > 0;
                if (!accept)
                {
                    continue EVALUATE_QUERY_STEP_C;
                }

                accept = false;
                for (String category : categories)
                {
                    for (String locationCategory : locationCategories)
                    {
                        if (category.equalsIgnoreCase(locationCategory))
                        {
                            accept = true;
                            break;
                        }
                    }
                }
                if (!accept)
                {
                    continue EVALUATE_QUERY_STEP_C;
                }
            }

            if (accept && types != null)
            {
                String locationType = location.getType();

                accept = false;
                // The location type must equal one of the query types, ignoring case.
                for (String type : types)
                {
                    if (accept = type.equalsIgnoreCase(locationType))
                    {
                        break;
                    }
                }

                if (!accept)
                {
                    continue EVALUATE_QUERY_STEP_C;
                }
            }

            // The distance check runs only when both a point and a positive radius are given, in
            // the units that distanceTo returns.
            if (accept && near != null && radius > 0 && location.getPoint().distanceTo(near) > radius)
            {
                continue EVALUATE_QUERY_STEP_C;
            }

            // Venue and building must match exactly and case-sensitively; a null or "all" value
            // disables each filter.
            if (accept && venue != null && !venue.equals("all"))
            {
                locationVenue = location.getStringProperty("venue");
                accept = venue.equals(locationVenue);
                if (!accept)
                {
                    continue EVALUATE_QUERY_STEP_C;
                }
            }

            if (accept && building != null && !building.equals("all"))
            {
                locationBuilding = location.getStringProperty("building");
                accept = building.equals(locationBuilding);
                if (!accept)
                {
                    continue EVALUATE_QUERY_STEP_C;
                }
            }

            if (accept && floorIndex < Integer.MAX_VALUE)
            {
                // With includeOutsidePOI, a location on another floor still passes when it has no
                // building property, so such locations appear for any floor.
                accept = location.getFloorIndex() == floorIndex;
                if (!accept)
                {
                    if (includeOutsidePOI)
                    {
                        locationBuilding = location.getStringProperty("building");
                        accept = locationBuilding == null;
                    }
                    if (!accept)
                    {
                        continue EVALUATE_QUERY_STEP_C;
                    }
                }
            }

            if (accept && mapExtend != null)
            {
                b = mapExtend;
                accept = b.isInside(location.getPoint());
                if (!accept)
                {
                    continue EVALUATE_QUERY_STEP_C;
                }
            }

            if (accept && query != null)
            {
                // Locations without a name can only match the query through their aliases
                accept = location.getName() != null && location.getName().toLowerCase(Locale.ROOT).contains(query);
                if (!accept)
                {
                    // Aliases are tried only when the name does not contain the text; the first
                    // alias that contains it accepts the location.
                    List<String> nameAliases = (List<String>) location.getProperty("aliases");
                    if (nameAliases != null && nameAliases.size() > 0)
                    {
                        for (String alias : nameAliases)
                        {
                            if (accept = alias.toLowerCase(Locale.ROOT).contains(query))
                            {
                                break;
                            }
                        }
                    }
                }

                if (!accept)
                {
                    continue EVALUATE_QUERY_STEP_C;
                }
            }


            if (accept)
            {
                result.add(tmp.get(location.getId()));
            }
        }

        // Ordering, and with it the maxResults cut, applies only when orderBy is not "no_order";
        // an unordered query returns every match.
        if (sort)
        {
            final GeoPoint2 finalNear = q.getNear();
            final String finalQuery = q.getQuery();

            switch (q.getOrderBy())
            {
                case "roomid":
                    // Collections.sort is stable, so locations that compare equal keep their cache
                    // order; an orderBy value not listed leaves that order unchanged but is still
                    // trimmed.
                    Collections.sort(result, (a, b1) ->
                    {
                        int cmp;
                        cmp = compareByRoomId(a, b1);
                        return cmp;
                    });
                    break;
                case "venue":
                    Collections.sort(result, (a, b2) -> compareByVenue(a, b2));
                    break;
                case "building":
                    Collections.sort(result, (a, b3) -> compareByBuilding(a, b3));
                    break;
                case "floor":
                    Collections.sort(result, (a, b4) -> compareByFloor(a, b4));
                    break;
                case "name":
                    Collections.sort(result, (a, b5) -> compareByName(a, b5));
                    break;
                case "relevance":
                    // Exact name matches come first; near a point, nearer locations come first
                    // within each group.
                    if (finalNear != null)
                    {
                        Collections.sort(result, (a, b6) -> compareByRelevanceNear(finalQuery, finalNear, a, b6));
                    }
                    else
                    {
                        Collections.sort(result, (a, b7) -> compareByRelevance(finalQuery, a, b7));
                    }
                    break;
                case "type":
                    Collections.sort(result, (a, b8) -> compareByType(a, b8));
                    break;
            }

            /// Drop extra results, if any
            if (q.getMaxResults() > 0 && result.size() > q.getMaxResults())
            {
                // size is above maxResults here, so size - 1 is at least maxResults and the cut
                // keeps exactly maxResults: 8 matches with maxResults 5 keep 5. subList returns a
                // view of result.
                result = result.subList(0, Math.min(q.getMaxResults(), result.size() - 1));
            }
        }

        notifyCallback(result, null);
    }

    /**
     * The distance term is distance times 0.00005, clamped to [0, 1]. For example, 10,000 gives
     * 0.5, and 20,000 or more gives 1. An exact name match takes 1.0 off, so it sorts ahead of
     * every other location in the ascending order.
     */
    private static double relevanceScoreNear(MapLocation a, String query, GeoPoint2 near)
    {
        return Math.max(0.0f, Math.min(1.0f, a.getPoint().distanceTo(near) * 0.00005)) - nameMatchScore(a, query);
    }

    /**
     * Scores 1 for a case-insensitive exact name match and 0 otherwise, including when the query
     * is null. A location without a name scores 0.
     */
    private static double nameMatchScore(MapLocation a, String query)
    {
        if (query != null && query.equalsIgnoreCase(a.getName())) return 1.0;
        else return 0.0;
    }

    /**
     * Local answers and the errors 1016 and 1017 go to callback; unlike deliverResult, this does
     * not use pendingCallback.
     */
    private void notifyCallback(List<MapLocation> results, SdkError error)
    {
        if (callback != null) callback.onLocationsReady(results, error);
    }

    private static int compareByRelevance(String query, MapLocation a, MapLocation b)
    {
        double scoreA = nameMatchScore(a, query);
        double scoreB = nameMatchScore(b, query);

        // The higher score, an exact name match, comes first.
        if (scoreA != scoreB)
            return scoreA > scoreB ? -1 : 1;
        else return 0;
    }

    /**
     * Ascending score, so lower sorts first: an exact match at distance 4,000 scores 0.2 - 1 =
     * -0.8 and comes ahead of a non-match at 100, which scores 0.005.
     */
    private static int compareByRelevanceNear(String query, GeoPoint2 near, MapLocation a, MapLocation b)
    {
        double scoreA = relevanceScoreNear(a, query, near);
        double scoreB = relevanceScoreNear(b, query, near);

        if (scoreA != scoreB)
            return scoreA < scoreB ? -1 : 1;
        else return 0;
    }

    private static int compareByName(MapLocation a, MapLocation b)
    {
        return a.getName().compareToIgnoreCase(b.getName());
    }

    /**
     * The venue, room id, building and type orders compare string values ignoring case; the floor
     * order is numeric and ascending.
     */
    private static int compareByVenue(MapLocation a, MapLocation b)
    {
        String aVenue = a.getStringProperty("venue");
        String bVenue = b.getStringProperty("venue");

        return aVenue.compareToIgnoreCase(bVenue);
    }

    private static int compareByRoomId(MapLocation a, MapLocation b)
    {
        return a.getStringProperty("roomId").compareToIgnoreCase(b.getStringProperty("roomId"));
    }

    private static int compareByFloor(MapLocation a, MapLocation b)
    {
        int af = a.getFloorIndex();
        int bf = b.getFloorIndex();

        return af == bf ? 0 : af < bf ? -1 : 1;
    }

    private static int compareByBuilding(MapLocation a, MapLocation b)
    {
        return a.getStringProperty("building").compareToIgnoreCase(b.getStringProperty("building"));
    }

    private static int compareByType(MapLocation a, MapLocation b)
    {
        return a.getType().compareToIgnoreCase(b.getType());
    }
}
