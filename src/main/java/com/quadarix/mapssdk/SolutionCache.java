/*
 * Keeps parsed solution info in memory, keyed by SdkController's data key, and fills it from
 * offline content through CachedDataLoader. parse reads the JSON with Gson and tags the result
 * with the current API key. getMIDataSync stores one callback and reports either an error, a cache
 * hit or the freshly loaded solution.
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
import java.io.Reader;
import java.util.HashMap;

final class SolutionCache extends CachedDataLoader {
    static final String TAG2 = "a6";
    final HashMap<String, SolutionInfo2> cache = new HashMap();
    DataReadyListener<SolutionInfo2> callback;
    
    public SolutionCache(){
    }

    /**
     * Returns null for a null stream or for any I/O or JSON failure. A parsed result gets its id
     * set to the current API key.
     */
    private SolutionInfo2 readSolution(InputStream inputStream) {
        SolutionInfo2 result = null;
        if (inputStream != null) {
            Reader reader;
            try {
                reader = new InputStreamReader(inputStream);
                result = new Gson().fromJson(reader, new TypeToken<SolutionInfo2>(){}.getType());
                inputStream.close();
            } catch (IOException | JsonIOException | JsonSyntaxException e) {
                if (Logger.isDebugMode()) Logger.LogE(TAG2, e.getMessage());
                return null;
            }
            if (result != null) {
                result.id = SdkController.getApiKeyInternal();
            }
        }
        return result;
    }

    private SolutionInfo2 getCurrentSolution() {
        return cache.get(SdkController.resolveDataKeyNoLang());
    }

    @Override
    protected final String getSourceKey() {
        return SdkController.getApiKeyInternal()+"_solutions";
    }

    @Override
    protected final Object parse(InputStream response) {
        return readSolution(response);
    }

    @Override
    public final void clearCachedData() {
        cache.clear();
    }

    @Override
    public final Object get(){
        return getCurrentSolution();
    }

    @Override
    public final void getMIDataSync(DataReadyListener listenerIn) {
        // Each call replaces the stored callback. loadPending is reused here to mean that a
        // solution is already cached.
        callback = listenerIn;
        loadPending = false;
        boolean hasOffline = hasContent();
        loadPending = getCurrentSolution() != null;

        // With nothing cached and no offline content, the call reports error 1002.
        if (!loadPending && !hasOffline) {
            // No cached data and no offline data: report an error
            notifyCallback(null, new SdkError(1002));
        } else {
            if (loadPending) {
                // Data is already cached
                notifyCallback(null, null);
            } else {
                // Load the offline data and cache it
                SolutionInfo2 info = (SolutionInfo2) load();
                // storeSolution ignores null, so a failed load leaves the cache empty, and the
                // callback then gets null data with no error.
                storeSolution(info);
                notifyCallback(getCurrentSolution(), null);
            }
        }
    }

    @Override
    public final boolean isOfflineDataAvailable() {
        return hasContent();
    }

    @Override
    public final void save(Object data) {
        storeSolution((SolutionInfo2) data);
    }

    private void storeSolution(SolutionInfo2 result) {
        if (result != null) {
            cache.put(SdkController.resolveDataKeyNoLang(), result);
        }
    }

    private void notifyCallback(SolutionInfo2 data, SdkError error) {
        if (callback != null) {
            callback.onMIDataReady(data, error);
        }
    }
}
