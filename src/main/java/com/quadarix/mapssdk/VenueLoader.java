/*
 * Loads the venue list and keeps the parsed VenueManager in memory, one entry per data key.
 * getMIDataAsync stores the listener, then either requests the sync URL when online or falls back
 * to the in-memory cache or the offline data. A 200 response is parsed from a JSON array of Venue,
 * cached and passed on. A 403 or other failure yields an SdkError. Every branch ends in one
 * notifyListener call.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quadarix.mapssdk.error.SdkError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads venue data from the backend or from offline data and caches it per data key.
 */
final class VenueLoader extends OfflineDataLoader {
    static final String TAG = "c6";

    /**
     * Keyed by SdkController.resolveCurrentDataKey(). cacheVenues skips null, so a failed parse
     * never replaces an existing entry.
     */
    final HashMap<String, VenueManager> venueCache = new HashMap<>();
    /**
     * Replaced by each getMIDataAsync call. notifyListener does nothing while it is null.
     */
    DataReadyListener<VenueManager> listener;

    public VenueLoader() {
    }



    /**
     * Spawns a task to retrieve the venue data
     * @param listener - a callback to receive the retrieved data
     */
    @Override
    public void getMIDataAsync(DataReadyListener listener) {

        this.listener = listener;
        // Reset here, then set on the next lines from whether the cache already holds venues for
        // the current data key.
        mDataLoadedFromFile = false;

        // Read once and captured by the reader below, so the response handler uses the
        // availability seen when the request started.
        final boolean isOfflineDataAvailable = checkIfOfflineDataIsAvailable();

        // check for cache
        mDataLoadedFromFile = getCachedVenues() != null ? true : false;

        // isOnline also returns false when OfflineModeHelper is not enabled, so that case takes
        // the offline branch too.
        if (NetworkUtils.isOnline()) {
            // Call the API
            UrlTemplate quadaRixSyncUrlTemplate = new UrlTemplate("https://api.venue-sync.example/sync/venues?solutionId={solutionId}&lr={lang}&v=2");
            HashMap<String, String> args = new HashMap<>();
            args.put("solutionId", SdkController.getApiKeyInternal());
            args.put("lang", SdkController.getCurrentLanguage());

            String downloadUrl = quadaRixSyncUrlTemplate.generate(args);

            UrlReader downloader = new UrlReader() {
                @Override
                public void onResult(String result, int responseCode) {

                    SdkError urlRequestError = null;
                    VenueManager manager;
                    // A 403 reports error 100 even if local data exists. Other codes give error
                    // 1007 only when no offline data is available; otherwise they fall back to
                    // local data.
                    if (responseCode != 200) {
                        if (responseCode == 403) {
                            SdkController.notifyApiKeyInvalid();
                            urlRequestError = new SdkError(100, responseCode);
                            manager = null;
                        } else {
                            if (!isOfflineDataAvailable) {
                                urlRequestError = new SdkError(1007, responseCode);
                                manager = null;
                            } else {
                                // The cache already holds venues, so the listener gets a null
                                // result and a null error and must read them through get().
                                if (mDataLoadedFromFile) {
                                    manager = null;
                                } else {
                                    // Cached first and then read back, so the listener gets what
                                    // the cache holds for the current key. That is still null if
                                    // load returned null and nothing was cached before.
                                    VenueManager venueManager = (VenueManager) VenueLoader.this.load();
                                    VenueLoader.this.cacheVenues(venueManager);
                                    manager = getCachedVenues();
                                }
                            }
                        }
                    } else {
                        // Returns null for empty or malformed JSON, which leaves the cache
                        // untouched.
                        manager = loadTimestamps(result);
                        if (manager != null) {
                            VenueLoader.this.save(result);
                            VenueLoader.this.cacheVenues(manager);
                        }

                        // Read from the cache rather than from the parsed value, so a failed parse
                        // still returns venues cached earlier for this key.
                        manager = VenueLoader.this.getCachedVenues();
                    }

                    VenueLoader.this.notifyListener(manager, urlRequestError);

                }
            };



            String cc = getTimestamp();
            downloader.readUrl(downloadUrl, cc);


        } else if (mDataLoadedFromFile || isOfflineDataAvailable){
            // Same as a non-200 response with cached data: a null result without error.
            if (mDataLoadedFromFile) {
                notifyListener(null, null);
            } else {
                VenueManager venueManager = (VenueManager) load();
                cacheVenues(venueManager);
                notifyListener(getCachedVenues(), null);
            }
        } else {
            // Error 1008 means offline with neither cached venues nor offline data.
            notifyListener(null, new SdkError(1008));
        }
    }

    /**
     * Returns the cached venues for the current data key
     * @return The cached venues, or null if none are cached
     */
    @Override
    public Object get() {
        return getCachedVenues();
    }

    @Override
    public boolean isOfflineDataAvailable() {
        return checkIfOfflineDataIsAvailable();
    }

    /**
     * Parses a JSON array of venues.
     */
    protected VenueManager loadTimestamps(String contents) {
        if (EmptinessUtils.isEmpty(contents))
            return null;

        // The TypeToken keeps the generic element type at runtime, so Gson builds Venue objects
        // instead of maps.
        final Type listType = new TypeToken<ArrayList<Venue>>() {}.getType();
        ArrayList<Venue> venuesList;
        try {

            Gson gson = new Gson();
            venuesList = gson.fromJson(contents, listType);

        } catch (JsonSyntaxException e) {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, e.getMessage());
            }
            return null;
        }

        // A null from Gson is passed on as null, not as an empty manager.
        if (venuesList != null) {
            return new VenueManager(venuesList);
        }

        return null;
    }

    @Override
    protected Object parseStringResult(String result) {
        return loadTimestamps(result);
    }

    @Override
    protected Object parseInputStreamResult(InputStream inStream) {
        return parseVenueStream(inStream);
    }

    private VenueManager parseVenueStream(java.io.InputStream inStream) {
        if (inStream == null)
            return null;

        final Type listType = new TypeToken<ArrayList<Venue>>() {}.getType();
        ArrayList<Venue> venuesList;

        try {
            Gson gson = new Gson();
            venuesList = gson.fromJson(new InputStreamReader(inStream), listType);
            inStream.close();
        }
        catch(IOException | JsonIOException | JsonSyntaxException e) {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, e.getMessage());
            }
            return null;
        }

        if (venuesList != null) {
            return new VenueManager(venuesList);
        }

        return null;
    }

    @Override
    public void save(Object venues) {
        // Only stores the argument, cast to VenueManager, in the in-memory cache for the current
        // data key.
        this.cacheVenues((VenueManager) venues);
    }

    public void cacheVenues(VenueManager venues) {
        if (venues != null) {
            venueCache.put(SdkController.resolveCurrentDataKey(), venues);
        }
    }

    public VenueManager getCachedVenues() {
        return venueCache.get(SdkController.resolveCurrentDataKey());
    }

    /**
     * Clears the in-memory venue cache
     */
    @Override
    public void clearCachedData() {
        // Drops the entries for all data keys, not only the current one.
        venueCache.clear();
    }

    @Override
    protected String getFilename() {
        // With API key "abc" and language "en" this gives "abc_venues_en". getDefaultFilename
        // builds the same name with the fallback language.
        return SdkController.getApiKeyInternal()+"_venues_"+SdkController.getCurrentLanguage();
    }

    @Override
    protected String getDefaultFilename() {
        return SdkController.getApiKeyInternal()+"_venues_"+ SdkController.getDefaultLanguageFallback();
    }


    void notifyListener(VenueManager result, SdkError error) {
        if (listener != null) {
            listener.onMIDataReady(result, error);
        }
    }
}
