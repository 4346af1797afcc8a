/*
 * Loads the category list for the current API key and language, and holds parsed lists in memory
 * per data key. getMIDataAsync records the listener, then fetches from the sync endpoint when
 * online or falls back to the offline file, and delivers the outcome through notifyResult. HTTP
 * 200 parses and caches the response. A 403 flags the API key as invalid, and other statuses use
 * the file. String and stream inputs go through the same Gson parsing into a CategoryList.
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

final class CategoryCache extends OfflineDataLoader 
{
    final static String TAG = "b7";

    /*
     * Internal cache for storing loaded categories under a datakey
     */
    final HashMap<String, CategoryList> cache = new HashMap<>();

    /**
     * Overwritten by each getMIDataAsync call, so only the most recent caller hears back.
     */
    DataReadyListener<CategoryList> listener;

    public CategoryCache() {}


    @Override
    public Object get() {
        return getFromCache();
    }

    /**
     * Parses a JSON array of category tags, returning null for empty input, malformed JSON (logged
     * in debug mode) or a null parse result.
     */
    protected CategoryList loadTimestamps(String json) 
    {
        if (EmptinessUtils.isEmpty(json)) 
            return null;

        ArrayList<CategoryTag> categoryList;
        try 
        {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<CategoryTag>>() {}.getType();
            categoryList = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            if (Logger.isDebugMode()) 
            {
                Logger.LogE(TAG, e.getMessage());
            }
            return null;
        }

        if (categoryList != null) {
            return new CategoryList(categoryList);
        }

        return null;
    }

    @Override
    protected String getDefaultFilename() {
        // With key "k" and fallback language "en", this yields "k_categories_en". getFilename uses
        // the current language.
        return SdkController.getApiKeyInternal() + "_categories_" + SdkController.getDefaultLanguageFallback();
    }

    @Override
    protected String getFilename() {
        return SdkController.getApiKeyInternal() + "_categories_" + SdkController.getCurrentLanguage();
    }

    @Override
    public void getMIDataAsync(DataReadyListener dataReadyListener) 
    {
        this.listener = dataReadyListener;
        this.mDataLoadedFromFile = false;

        // Captured before the request so that the callback's fallback branch can consult it.
        boolean isOfflineDataAvailable = this.checkIfOfflineDataIsAvailable();

        // True when the memory cache already has a list for the current data key.
        this.mDataLoadedFromFile = (getFromCache() != null);

        if (NetworkUtils.isOnline()) 
        {
            UrlTemplate urlTmpl = new UrlTemplate("https://api.venue-data.example/sync/categories?solutionId={solutionId}&lr={lang}&v=2");
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("solutionId", SdkController.getApiKeyInternal());
            values.put("lang", SdkController.getCurrentLanguage());
            String urlCategoriesCollection = urlTmpl.generate(values);
            new UrlReader() {
                @Override
                public void onResult(String response, int httpResponseCode) {
                    CategoryList mCollection = null;
                    SdkError error = null;

                    switch (httpResponseCode) {
                        case 200:
                            // A failed parse leaves the cache untouched, and the read-back still
                            // returns any list cached earlier.
                            mCollection = loadTimestamps(response);
                            if (mCollection != null) {
                                CategoryCache.this.save(response);
                                CategoryCache.this.putInCache(mCollection);
                            }
                            mCollection = CategoryCache.this.getFromCache();
                            break;
                        case 403:
                            // The listener receives no data, and an error with code 100 plus the
                            // HTTP status.
                            SdkController.notifyApiKeyInvalid();
                            error = new SdkError(100, httpResponseCode);
                            break;

                        default:
                            // For other statuses: with no offline file, the error carries code
                            // 1011. With a file and an empty cache, the file is loaded and
                            // reported. With a filled cache, data and error are both null.
                            if (!isOfflineDataAvailable) {
                                error = new SdkError(1011, httpResponseCode);
                            } else if (!CategoryCache.this.mDataLoadedFromFile) {
                                CategoryCache.this.putInCache((CategoryList) CategoryCache.this.load());
                                mCollection = CategoryCache.this.getFromCache();
                            }
                            break;
                    }
                    CategoryCache.this.notifyResult(mCollection, error);
                }
            }.readUrl(urlCategoriesCollection, getTimestamp());
        } 
        else 
        {
            SdkError sdkErr = null;
            if (!this.mDataLoadedFromFile) 
            {
                // Offline with nothing cached: the error is 1012 if no file exists, otherwise the
                // file is loaded, cached and reported.
                if (!isOfflineDataAvailable) 
                {
                    notifyResult(null, new SdkError(1012));
                } 
                else 
                {
                    this.putInCache((CategoryList) load());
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

    public CategoryList getFromCache() {
        // Lists stored under other data keys remain in the map but are invisible until that key is
        // current again.
        return cache.get(SdkController.resolveCurrentDataKey());
    }

    @Override
    public boolean isOfflineDataAvailable() {
        return checkIfOfflineDataIsAvailable();
    }

    @Override
    public void save(Object o) 
    {
        this.putInCache((CategoryList) o);
    }

    @Override
    public void clearCachedData() {
        cache.clear();
    }

    private CategoryList parseFromStream(InputStream inputStream) 
    {
        if (inputStream == null) 
            return null;

        ArrayList<CategoryTag> categoryList;
        try 
        {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<CategoryTag>>() {}.getType();
            categoryList = gson.fromJson(new InputStreamReader(inputStream), type);
            inputStream.close();
        }
        catch (IOException | JsonIOException | JsonSyntaxException e)
        {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, e.getMessage());
            }
            return null;
        }

        if (categoryList != null) {
            return new CategoryList(categoryList);
        }

        return null;
    }

    public void putInCache(CategoryList collection) 
    {
        if (collection == null) 
            return;

        cache.put(SdkController.resolveCurrentDataKey(), collection);
    }

    void notifyResult(CategoryList result, SdkError error)
    {
        if (this.listener != null) 
            this.listener.onMIDataReady(result, error);
    }
}
