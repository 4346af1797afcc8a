/*
 * Works out which backend gateway URLs and session token the SDK uses, and reports them to a
 * listener. getMIDataAsync is the entry point. Online, it sorts a fixed set of API hosts with
 * UrlLatencyRanker; handleGatewayResponse then fetches a session token if one is missing, stores
 * the result and hands it to UrlReader.setSession. Offline, it reuses the in-memory copy or the
 * URL list saved in shared preferences. Results are kept in a map keyed by
 * SdkController.resolveDataKeyNoLang(), and only the most recent callback passed in is notified.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.quadarix.mapssdk.error.SdkError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

final class GatewayDataSource extends OfflineDataLoader {
    static final String LOG_TAG = "d7";

    /**
     * Candidate hosts handed to the ranker; the first entry of the ranked result is the one asked
     * for a session token.
     */
    private static final String[] API_URLS = new String[]{
            "https://api.quadarix.com",
            "https://api-us.quadarix.com",
            "https://api-us-east.quadarix.com",
            "https://api-as.quadarix.com"
    };
    /**
     * Keyed by the current data key, so a lookup after the key changes does not return another
     * key's gateway.
     */
    HashMap<String, QueryKey> cache = new HashMap<>();
    /**
     * Replaced on every getMIDataAsync call, so only the latest listener hears the result.
     */
    DataReadyListener<QueryKey> callback;
    /**
     * Result of the last successful ranking; this is the object cached, written to preferences and
     * given to UrlReader.
     */
    QueryKey gatewayData;

    @Override
    protected final Object parseStringResult(String str) {
        return loadTimestamps(str);
    }

    @Override
    protected final Object parseInputStreamResult(InputStream is) {
        return parseGatewayStream(is);
    }


    /**
     * Parses stored SessionConfig JSON into a QueryKey stamped with the current time; empty input
     * or malformed JSON gives null.
     */
    private QueryKey loadTimestamps(String json) {

        if (EmptinessUtils.isEmpty(json)) return null;

        Gson gson = new Gson();
        QueryKey gate;
        try {
            SessionConfig sc = gson.fromJson(json, new TypeToken<SessionConfig>() {
            }.getType());

            gate = new QueryKey(sc, System.currentTimeMillis());
        } catch (JsonSyntaxException e) {
            if (Logger.isDebugMode())
                Logger.LogE(LOG_TAG, e.getMessage());
            gate = null;
        }
        return gate;
    }

    /**
     * Stream version of the same parse; any I/O or JSON error is logged in debug mode and yields
     * null.
     */
    private QueryKey parseGatewayStream(InputStream is) {
        if (is == null)
            return null;

        QueryKey gatewayInfo = null;

        try {
            Gson gson = new Gson();

            SessionConfig sc = gson.fromJson(new InputStreamReader(is), new TypeToken<SessionConfig>() {
            }.getType());
            QueryKey parsed = new QueryKey(sc, System.currentTimeMillis());
            is.close();
            gatewayInfo = parsed;
        } catch (IOException | JsonIOException | JsonSyntaxException e) {
            if (Logger.isDebugMode())
                Logger.LogE(LOG_TAG, e.getMessage());
        }

        return gatewayInfo;
    }

    @Override
    protected final String getFilename() {
        return getDefaultFilename();
    }

    @Override
    protected final String getDefaultFilename() {
        // Built from mAPIKey, which getMIDataAsync sets from SdkController.
        return mAPIKey + "_gateway";
    }


    /**
     * Null is skipped, so a failed parse never replaces a gateway that is already cached.
     */
    private void cacheGatewayData(QueryKey qKey) {
        if (qKey == null)
            return;
        String key = SdkController.resolveDataKeyNoLang();
        cache.put(key, qKey);
    }

    private QueryKey getCachedGateway() {
        String key = SdkController.resolveDataKeyNoLang();
        return cache.get(key);
    }

    @Override
    public final void clearCachedData() {
        cache.clear();
    }

    @Override
    public final void save(Object obg) {
        cacheGatewayData((QueryKey) obg);
    }

    /**
     * Reported as unavailable whatever the state; offline use goes through loadGatewayFromContext
     * instead.
     */
    @Override
    public final boolean isOfflineDataAvailable() {
        return false;
    }

    @Override
    public final Object get() {
        return getCachedGateway();
    }

    @Override
    public final void getMIDataAsync(DataReadyListener callback) {
        this.callback = callback;

        mDataLoadedFromFile = false;

        // Refreshed on every call because the file name, the token request URL and the preferences
        // key all use it.
        mAPIKey = SdkController.getApiKeyInternal();

        // mDataLoadedFromFile only records that a cached gateway exists; the online path still
        // ranks the hosts again.
        QueryKey qKey = getCachedGateway();
        if (qKey != null) {
            mDataLoadedFromFile = true;
        }

        if (NetworkUtils.isOnline()) {
            // Ranking runs asynchronously; handleGatewayResponse runs when the ranker reports,
            // with a null error on success.
            QueryKey inputData = new QueryKey(API_URLS);
            UrlLatencyRanker sorter = new UrlLatencyRanker(inputData);
            sorter.sortAsync(error -> handleGatewayResponse(sorter, error));
        } else {
            // Offline lookup order is the in-memory cache, then the list saved in preferences; if
            // both are missing, the listener gets null with error code 20.
            QueryKey gatewayInfo;
            gatewayInfo = getCachedGateway();
            if (gatewayInfo == null) {
                gatewayInfo = loadGatewayFromContext();
            }

            SdkError err = null;
            if (gatewayInfo == null) {
                err = new SdkError(20);
            }
            notifyGatewayReady(gatewayInfo, err);
        }


    }

    /**
     * Completes the online path. On success it may fetch a token, then persists and publishes the
     * ranked gateway; on failure it maps the error and falls back to the saved list.
     */
    private void handleGatewayResponse(UrlLatencyRanker sorter, SdkError sdkError) {
        SdkError err = sdkError;

        if (err == null) {
            gatewayData = sorter.cacheUrls;

            // Without a known session, ask the first gateway for one
            if (gatewayData.source == null) {
                UrlReader reader = new UrlReader();
                String gatewayURL = gatewayData.keys[0];

                // The request URL is the top-ranked host plus "/<apiKey>/api"; an empty reply or
                // bad JSON leaves source null, and the flow goes on without a token.
                gatewayURL += "/" + mAPIKey + "/api";
                String result = reader.readUrlSync(gatewayURL);

                if (!TextUtils.isEmpty(result)) {

                    Gson gson = new Gson();
                    try {
                        SessionConfig sc = gson.fromJson(result, new TypeToken<SessionConfig>() {
                        }.getType());

                        if (sc != null)
                            gatewayData.source = new CacheEntry(sc.sessionToken, System.currentTimeMillis());
                    } catch (JsonSyntaxException e) {
                        if (Logger.isDebugMode())
                            Logger.LogE(LOG_TAG, e.getMessage());
                    }
                }

            }

            Gson gson = new Gson();

            // Re-encodes the ranked URLs and the token as SessionConfig JSON, the same shape
            // loadTimestamps parses back.
            SessionConfig sc = new SessionConfig();
            sc.backendUrls = gatewayData.keys;
            sc.sessionToken = gatewayData.source != null ? gatewayData.source.payload : null;

            String json = gson.toJson(sc, new TypeToken<SessionConfig>() {
            }.getType());

            save(json);

            cacheGatewayData(gatewayData);

            if (gatewayData != null) {
                Context context = SdkController.getApplicationContext();
                if (context != null) {

                    // The preference stores only the URL list for each API key; it is removed
                    // before being written, and converting to a Set drops the ranked order and any
                    // duplicate URLs.
                    String key = "MIPrevGatewayData_" + mAPIKey;

                    SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.remove(key);

                    Set<String> gDSet = new HashSet<>(Arrays.asList(gatewayData.keys));

                    editor.putStringSet(key, gDSet);

                    editor.apply();
                }


            }
            // The session is set before notifying, so by the time the listener runs UrlReader
            // already has the new gateway.
            UrlReader.setSession(gatewayData);
            notifyGatewayReady(gatewayData, SdkError.NO_ERROR);
            return;
        }

        // HTTP 403 is treated as a rejected API key: SdkController is told and code 100 is
        // returned; other failures become code 10, and both keep the original HTTP status.
        if (err.status == 403) {
            SdkController.notifyApiKeyInvalid();
            err = new SdkError(100, sdkError.status);

        } else {
            err = new SdkError(10, sdkError.status);
        }

        // Even on error, any previously saved gateway list is given to UrlReader and reported to
        // the listener along with the error.
        QueryKey gateways = loadGatewayFromContext();

        if (gateways != null)
            UrlReader.setSession(gateways);

        notifyGatewayReady(gateways, err);


    }

    /**
     * Returns null when there is no application context; otherwise reads the saved list for the
     * current mAPIKey.
     */
    private QueryKey loadGatewayFromContext() {
        Context context = SdkController.getApplicationContext();
        if (context == null) return null;

        return SettingsPrefs.loadGatewayData(context, mAPIKey);
    }

    private void notifyGatewayReady(QueryKey gatewayData, SdkError error) {
        if (callback != null) {
            callback.onMIDataReady(gatewayData, error);
        }
    }

}
