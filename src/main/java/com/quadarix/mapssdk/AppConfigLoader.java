/*
 * Fetches the per-language app configuration and keeps parsed results in an in-memory map keyed by
 * SdkController's current data key. When online, getMIDataAsync requests the server copy and
 * parses it with loadTimestamps. When offline, it relies on memory or on the inherited load().
 * Stream and string input are both parsed by Gson into AppConfig, and any parse failure becomes
 * null. Results go through notifyListener to the listener from the latest getMIDataAsync call.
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

final class AppConfigLoader extends OfflineDataLoader
{
    static final String TAG = "z6";

    /**
     * Holds one config per data key. It is filled only through cacheConfig, which save also uses,
     * and emptied by clearCachedData.
     */
    final HashMap<String, AppConfig> cache = new HashMap<>();

    public AppConfigLoader()
    {

    }

    @Override
    public final void clearCachedData()
    {
        cache.clear();
    }

    /**
     * Keyed by SdkController.resolveCurrentDataKey(), whereas solutions use resolveDataKeyNoLang(). Null
     * is ignored, so a failed parse keeps the earlier config.
     */
    public final void cacheConfig(final AppConfig appConfig)
    {
        if (appConfig != null) {
            cache.put(SdkController.resolveCurrentDataKey(), appConfig);
        }
    }

    public final AppConfig getCachedConfig()
    {
        return cache.get(SdkController.resolveCurrentDataKey());
    }

    @Override
    public final Object get()
    {
        return getCachedConfig();
    }

    @Override
    protected final String getDefaultFilename()
    {
        // Fallback name built from the API key, the _appconfig_ marker and the fallback language;
        // key k with language en gives k_appconfig_en.
        return (SdkController.getApiKeyInternal() + "_appconfig_" + SdkController.getDefaultLanguageFallback());
    }

    @Override
    protected final String getFilename()
    {
        // Same pattern with the current language, so each language gets its own stored name.
        return (SdkController.getApiKeyInternal() + "_appconfig_" + SdkController.getCurrentLanguage());
    }

    @Override
    protected final Object parseInputStreamResult(final InputStream inputStream)
    {
        return parseAppConfigStream(inputStream);
    }

    @Override
    protected final Object parseStringResult(String jsonString)
    {
        return loadTimestamps(jsonString);
    }

    protected final AppConfig loadTimestamps(String appConfigJsonData)
    {
        AppConfig appConfig = null;
        // Text that EmptinessUtils judges empty yields null without calling Gson.
        if (EmptinessUtils.isEmpty(appConfigJsonData)) {
            return appConfig;
        }

        try
        {
            final Gson gson = new Gson();
            java.lang.reflect.Type databaseAppConfigType = new TypeToken<AppConfig>() {}.getType();
            // Gson fills the annotated fields by name and skips JSON keys that match no field.
            appConfig = gson.fromJson(appConfigJsonData, databaseAppConfigType);
        }
        catch (JsonSyntaxException gson_e) {
            // Malformed JSON is logged only in debug mode, and the method then returns the
            // still-null config.
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, gson_e.getMessage());
            }
        }

        return appConfig;
    }

    private AppConfig parseAppConfigStream(final InputStream inputStream)
    {
        // A null stream has nothing to parse, so null is returned before any reader is created.
        if (inputStream == null) {
            return null;
        }

        AppConfig appConfig = null;
        try
        {
            Reader reader = new InputStreamReader(inputStream);
            final Gson gson = new Gson();
            java.lang.reflect.Type databaseTimeStampsType = new TypeToken<AppConfig>() {}.getType();
            appConfig = gson.fromJson(reader, databaseTimeStampsType);

            // Closed after Gson has read it, so the caller must not reuse the stream.
            inputStream.close();
        } catch (IOException | JsonIOException | JsonSyntaxException e) {
            if (Logger.isDebugMode()) {
                Logger.LogE(TAG, e.getMessage());
            }
            // IO and JSON failures both give null, the same result as a null stream, so callers
            // cannot tell them apart.
            return null;
        }

        return appConfig;
    }

    @Override
    public final boolean isOfflineDataAvailable()
    {
        return checkIfOfflineDataIsAvailable();
    }

    @Override
    public final void save(Object data)
    {
        // A null passes the cast and is then ignored by cacheConfig.
        AppConfig appConfig = (AppConfig)data;
        cacheConfig(appConfig);
    }

    DataReadyListener<AppConfig> callback;

    /**
     * Fetches the app config and notifies the listener.
     * Data fetched from the server is saved.
     */
    @Override
    public final void getMIDataAsync(DataReadyListener listener)
    {
        callback = listener;

        // Reset first. The next lines set it from the memory cache, so it reflects an in-memory
        // entry rather than a read file.
        mDataLoadedFromFile = false;

        // Captured as a final local so the response handler uses the availability as it stood when
        // the request started.
        final boolean offlineDataAvailable = checkIfOfflineDataIsAvailable();

        AppConfig appConfig = getCachedConfig();
        mDataLoadedFromFile = (appConfig != null);

		// Online goes to the server. Offline uses memory or stored data if either exists.
		// Otherwise the listener gets error 1004.
		if (NetworkUtils.isOnline())
        {
            final UrlTemplate timestampUrlt = new UrlTemplate("https://api.service.example/sync/appconfig?solutionId={solutionId}&lr={lang}&v=2");
            HashMap<String, String> argMap = new HashMap<>();
            // The API key fills the solutionId slot and the current language fills the lang slot
            // of the template.
            argMap.put("solutionId", SdkController.getApiKeyInternal());
            argMap.put("lang", SdkController.getCurrentLanguage());

            final String url = timestampUrlt.generate(argMap);

            // The onResult below receives the response text and HTTP status that this reader
            // passes back.
            new UrlReader()
            {
                @Override
                public final void onResult(String resultData, int responseCode)
                {
                    AppConfig appConfig = null;
                    SdkError error = null;

                    // On 200 a successful parse replaces the cached entry. A failed parse keeps
                    // the old entry, so reading the cache back yields that earlier config or null.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        appConfig = loadTimestamps(resultData);
                        if (appConfig != null) {
                            save(resultData);
                            cacheConfig(appConfig);
                        }

                        appConfig = getCachedConfig();
                    } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        SdkController.notifyApiKeyInvalid();
                        error = new SdkError(100, responseCode);
                    } else if (!offlineDataAvailable) {
                        error = new SdkError(1003, responseCode);
                    } else if (!mDataLoadedFromFile) {
                        cacheConfig( (AppConfig)load() );
                        appConfig = getCachedConfig();
                    }

                    notifyListener(appConfig, error);
                }
            }.readUrl(url, getTimestamp());
        }
        else if (mDataLoadedFromFile || offlineDataAvailable)
        {
            AppConfig config = null;
            SdkError error = null;

            if (mDataLoadedFromFile) {
                // The app config is already cached in memory; nothing to load
            } else {
                // Nothing in memory, so the stored copy is loaded and read back. A null load
                // leaves config null with no error.
                cacheConfig( (AppConfig)load() );
                config = getCachedConfig();
            }

            notifyListener(config, error);
        } else {
            notifyListener(null, new SdkError(1004));
        }
    }

    /**
     * Does nothing when no listener is set. Otherwise it passes the config and error as given,
     * either possibly null.
     */
    final void notifyListener(AppConfig appConfig, SdkError error) {
        if (callback != null) {
            callback.onMIDataReady(appConfig, error);
        }
    }
}
