/*
 * Fetches the solution description, which unlike the app config does not depend on language. It
 * caches the parsed result in memory under SdkController's language-free data key. getMIDataAsync
 * requests the server copy when online and otherwise uses memory or the inherited load(). Both
 * parsers turn failures into null and stamp the current API key as the id. Results reach the
 * listener from the latest getMIDataAsync call through notifyListener.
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
import java.net.HttpURLConnection;
import java.util.HashMap;

final class SolutionLoader extends OfflineDataLoader
{
    static final String TAG = "z5";

    /**
     * Holds one solution per language-free data key. Only cacheSolution writes to it, directly or
     * through save, and clearCachedData empties it.
     */
    final HashMap<String, SolutionInfo2> cache = new HashMap<>();

    public SolutionLoader()
    {

    }

    @Override
    public final void clearCachedData()
    {
        cache.clear();
    }

    public final void cacheSolution(final SolutionInfo2 solution)
    {
        if (solution != null) {
            cache.put(SdkController.resolveDataKeyNoLang(), solution);
        }
    }

    public final SolutionInfo2 getCachedSolution()
    {
        return cache.get(SdkController.resolveDataKeyNoLang());
    }

    @Override
    public final Object get()
    {
        return getCachedSolution();
    }

    @Override
    protected final String getDefaultFilename()
    {
        // The API key followed by _solutions; key k gives k_solutions.
        return (SdkController.getApiKeyInternal() + "_solutions");
    }

    @Override
    protected final String getFilename()
    {
        // Solutions are not per language, so the current and the fallback file names are the same.
        return getDefaultFilename();
    }

    @Override
    protected final Object parseInputStreamResult(final InputStream inputStream)
    {
        return parseSolutionStream(inputStream);
    }

    @Override
    protected final Object parseStringResult(String jsonString)
    {
        return loadTimestamps(jsonString);
    }

    protected final SolutionInfo2 loadTimestamps(String solutionJsonData)
    {
        SolutionInfo2 solutionInfo = null;
        // Text that EmptinessUtils judges empty returns null before Gson runs.
        if (EmptinessUtils.isEmpty(solutionJsonData)) {
            return solutionInfo;
        }

        try
        {
            final Gson gson = new Gson();
            java.lang.reflect.Type databaseTimeStampsType = new TypeToken<SolutionInfo2>() {}.getType();
            solutionInfo = gson.fromJson(solutionJsonData, databaseTimeStampsType);
        }
        catch (JsonSyntaxException gson_e) {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, gson_e.getMessage());
            }
        }

        // The id is replaced with the current API key whatever the JSON said, so cached solutions
        // carry the key they were fetched for.
        if (solutionInfo != null) {
            solutionInfo.id = SdkController.getApiKeyInternal();
        }

        return solutionInfo;
    }

    private SolutionInfo2 parseSolutionStream(final InputStream inputStream)
    {
        // A null stream gives null before any reader exists.
        if (inputStream == null) {
            return null;
        }

        SolutionInfo2 solutionInfo = null;
        try {
            Reader reader = new InputStreamReader(inputStream);
            final Gson gson = new Gson();
            java.lang.reflect.Type databaseTimeStampsType = new TypeToken<SolutionInfo2>() {}.getType();
            solutionInfo = gson.fromJson(reader, databaseTimeStampsType);

            // Closed only after Gson has read it; the caller must not reuse the stream.
            inputStream.close();
        } catch (IOException | JsonIOException | JsonSyntaxException e) {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, e.getMessage());
            }
            // Any IO or JSON failure gives null, indistinguishable from a null stream.
            return null;
        }

        // Same id stamping as the string parser, so both input paths agree.
        if (solutionInfo != null) {
            solutionInfo.id = SdkController.getApiKeyInternal();
        }

        return solutionInfo;
    }

    @Override
    public final boolean isOfflineDataAvailable()
    {
        return checkIfOfflineDataIsAvailable();
    }

    @Override
    public final void save(Object data)
    {
        // A null cast here reaches cacheSolution, which ignores it.
        SolutionInfo2 solution = (SolutionInfo2)data;
        cacheSolution(solution);
    }

    DataReadyListener<SolutionInfo2> callback;

    /**
     * Fetches the solution data and notifies the listener.
     * Data fetched from the server is saved.
     */
    @Override
    public final void getMIDataAsync(DataReadyListener listener)
    {
        callback = listener;

        // Cleared, then set from the memory cache below, so it means a solution for this key is
        // already in memory.
        mDataLoadedFromFile = false;

        // Held in a final local so the response handler sees the availability from request time.
        final boolean offlineDataAvailable = checkIfOfflineDataIsAvailable();

        SolutionInfo2 cachedSolution = getCachedSolution();
        mDataLoadedFromFile = (cachedSolution != null);

		// Online asks the server. Offline relies on memory or stored data. Without either, the
		// listener gets error 1002.
		if (NetworkUtils.isOnline())
        {
            final UrlTemplate timestampUrlt = new UrlTemplate("https://api.service.example/sync/solutions?solutionId={solutionId}&v=2");
            HashMap<String, String> argMap = new HashMap<>();
            // Only the API key goes into the template; there is no language parameter.
            argMap.put("solutionId", SdkController.getApiKeyInternal());

            final String url = timestampUrlt.generate(argMap);

            new UrlReader()
            {
                @Override
                public final void onResult(String resultData, int responseCode)
                {
                    SolutionInfo2 solution = null;
                    SdkError error = null;

                    // On 200 a good parse replaces the cached entry. A bad parse leaves any
                    // earlier entry, which is then returned, or null.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        solution = loadTimestamps(resultData);
                        if (solution != null) {
                            save(resultData);
                            cacheSolution(solution);
                        }

                        solution = getCachedSolution();
                    } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        SdkController.notifyApiKeyInvalid();
                        error = new SdkError(100, responseCode);
                    } else if (!offlineDataAvailable) {
                        error = new SdkError(1035, responseCode);
                    } else if (!mDataLoadedFromFile) {
                        cacheSolution( (SolutionInfo2)load() );
                        solution = getCachedSolution();
                    }

                    notifyListener(solution, error);
                }
            }.readUrl(url, getTimestamp());
        }
        else if (mDataLoadedFromFile || offlineDataAvailable)
        {
            SolutionInfo2 solution = null;
            SdkError error = null;

            if (mDataLoadedFromFile) {
                // The solution is already cached in memory; nothing to load
            } else {
                // Nothing is in memory, so the stored copy is loaded. If the load is null the
                // solution stays null with no error.
                cacheSolution( (SolutionInfo2)load() );
                solution = getCachedSolution();
            }

            notifyListener(solution, error);
        } else {
            notifyListener(null, new SdkError(1002));
        }
    }

    /**
     * Skipped when no listener is set. Otherwise the solution and error are passed through
     * unchanged, either may be null.
     */
    final void notifyListener(SolutionInfo2 solution, SdkError error) {
        if (callback != null) {
            callback.onMIDataReady(solution, error);
        }
    }
}
