/*
 * Loads the building list for the current API key and language, and keeps parsed collections in
 * memory under the current data key. getMIDataAsync stores the listener, then requests the sync
 * endpoint when online or reads the offline file when not, and reports through notifyResult. On
 * HTTP 200 the response is parsed and cached. A 403 flags the API key as invalid, and any other
 * status falls back to the offline file. String and stream inputs share the same Gson parsing into
 * a BuildingCollection.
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
import java.util.ArrayList;
import java.util.HashMap;

final class BuildingCache extends OfflineDataLoader 
{
    final static String TAG = "a7";

    /*
     * Internal cache for storing loaded buildings under a datakey
     */
    final HashMap<String, BuildingCollection> cache = new HashMap<>();
    /**
     * Replaced on every getMIDataAsync call, so only the latest caller is notified.
     */
    DataReadyListener<BuildingCollection> listener;

    public BuildingCache() {}


    /**
     * Parses a JSON array of buildings, returning null for empty input, malformed JSON (logged in
     * debug mode) or a null parse result.
     */
    protected BuildingCollection loadTimestamps(String json) 
    {
        if (EmptinessUtils.isEmpty(json)) 
            return null;

        ArrayList<Building> buildingsList;
        try 
        {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<Building>>() {}.getType();
            buildingsList = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, e.getMessage());
            }
            return null;
        }

        if (buildingsList != null) {
            return new BuildingCollection(buildingsList);
        }

        return null;
    }

    @Override
    public Object get() {
        return getFromCache();
    }

    @Override
    protected String getDefaultFilename() {
        // With key "k" and fallback language "en", this gives "k_buildings_en". getFilename uses
        // the current language instead.
        return SdkController.getApiKeyInternal() + "_buildings_" + SdkController.getDefaultLanguageFallback();
    }

    @Override
    protected String getFilename() {
        return SdkController.getApiKeyInternal() + "_buildings_" + SdkController.getCurrentLanguage();
    }

    @Override
    public void getMIDataAsync(DataReadyListener dataReadyListener) 
    {
        this.listener = dataReadyListener;
        this.mDataLoadedFromFile = false;

        // Checked before the request so that the callback's fallback branch can use the result.
        boolean isOfflineDataAvailable = this.checkIfOfflineDataIsAvailable();

        // True when the memory cache already holds a collection for the current data key.
        mDataLoadedFromFile = (getFromCache() != null);

        if (NetworkUtils.isOnline()) 
        {
            UrlTemplate urlTmpl = new UrlTemplate("https://api.venue-data.example/sync/buildings?solutionId={solutionId}&lr={lang}&v=2");
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("solutionId", SdkController.getApiKeyInternal());
            values.put("lang", SdkController.getCurrentLanguage());
            String urlBuildingCollection = urlTmpl.generate(values);
            new UrlReader() {
                @Override
                public void onResult(String response, int httpResponseCode) 
                {
                    BuildingCollection mCollection = null;
                    SdkError error = null;

                    switch (httpResponseCode) 
                    {
                        case 200:
                            // If parsing fails nothing is cached, and reading back from the cache
                            // still reports any collection stored earlier.
                            mCollection = loadTimestamps(response);
                            if (mCollection != null) {
                                BuildingCache.this.save(response);
                                BuildingCache.this.putInCache(mCollection);
                            }
                            mCollection = BuildingCache.this.getFromCache();
                            break;
                        case 403:
                            // The listener gets no data, and an error carrying code 100 plus the
                            // HTTP status.
                            SdkController.notifyApiKeyInvalid();
                            error = new SdkError(100, httpResponseCode);
                            break;

                        default:
                            // For any other status: with no offline file, the error carries code
                            // 1009. With a file and an empty cache, the file is loaded into the
                            // cache and reported. With a cache already filled, the listener
                            // receives null for both data and error.
                            if (!isOfflineDataAvailable) 
                            {
                                error = new SdkError(1009, httpResponseCode);
                            } 
                            else if (!BuildingCache.this.mDataLoadedFromFile) 
                            {
                                BuildingCache.this.putInCache((BuildingCollection) BuildingCache.this.load());
                                mCollection = BuildingCache.this.getFromCache();
                            }
                            break;
                    }
                    BuildingCache.this.notifyResult(mCollection, error);
                }
            }.readUrl(urlBuildingCollection, getTimestamp());
        } 
        else 
        {
            SdkError sdkErr = null;
            if (!this.mDataLoadedFromFile) 
            {
                // Offline with nothing cached: the error is 1010 if no file exists, otherwise the
                // file is loaded, cached and reported.
                if (!isOfflineDataAvailable) 
                {
                    notifyResult(null, new SdkError(1010));
                } 
                else 
                {
                    this.putInCache((BuildingCollection) load());
                    notifyResult(getFromCache(), sdkErr);
                }
            } 
            else 
            {
                notifyResult(null, sdkErr);
            }
        }
    }

    @Override
    protected Object parseStringResult(String input) 
    {
        return loadTimestamps(input);
    }

    @Override
    protected Object parseInputStreamResult(InputStream inputStream) {
        return parseFromStream(inputStream);
    }

    public BuildingCollection getFromCache() {
        // Entries for other data keys stay in the map, so switching the key changes what is
        // visible without clearing anything.
        return cache.get(SdkController.resolveCurrentDataKey());
    }

    @Override
    public boolean isOfflineDataAvailable() {
        return checkIfOfflineDataIsAvailable();
    }

    @Override
    public void save(Object o) 
    {
        this.putInCache((BuildingCollection) o);
    }

    @Override
    public void clearCachedData() {
        cache.clear();
    }

    private BuildingCollection parseFromStream(InputStream inputStream) 
    {
        if (inputStream == null) 
            return null;

        ArrayList<Building> buildingsList;
        Gson gson;
        try 
        {
            gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<Building>>() {}.getType();
            buildingsList = gson.fromJson(new InputStreamReader(inputStream), type);
            inputStream.close();
        } 
        catch (IOException | JsonIOException | JsonSyntaxException e) {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, e.getMessage());
            }
            return null;
        }

        if (buildingsList != null) {
            return new BuildingCollection(buildingsList);
        }

        return null;
    }

    public void putInCache(BuildingCollection collection) 
    {
        if (collection == null) 
            return;

        cache.put(SdkController.resolveCurrentDataKey(), collection);
    }

    void notifyResult(BuildingCollection result, SdkError error)
    {
        if (this.listener != null) 
            this.listener.onMIDataReady(result, error);
    }
}
