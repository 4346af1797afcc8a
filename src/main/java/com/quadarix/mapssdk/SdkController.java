package com.quadarix.mapssdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.quadarix.mapssdk.error.ErrorException;
import com.quadarix.mapssdk.error.SdkError;
import com.quadarix.mapssdk.error.SdkException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SdkController {

    /**
     * The API call returned due to an invalid request or api key.
     */
    public interface ApiKeyErrorListener {
        void onAPIKeyError();
    }

    static final String logTag  = "s3";

    private static List<MapControl>                     mapControls             = null;
    private static List<SyncListener>                   syncCallbacks           = null;
    private static List<ResultCallback3>                syncResultListeners     = null;
    private static List<PositionListener>               positionListeners       = null;
    static ApiKeyErrorListener                          apiKeyErrorListener     = null;
    private static boolean                              imageProviderSet        = false;

    private static ImageLoader2 imageProviderInstance = null;


    /**
     * Prevents MapControls to register and unregister from QuadaRix
     * when in the process of onResume/onDestroy, mainly for FragmentManager/ViewPager Fragments.
     * @param mapControl MapControl to be notified
     */
    static void addMapControl(final MapControl mapControl) {
        // Unlike position listeners, the same MapControl can be added twice. removeMapControl
        // removes one occurrence.
        if (null == mapControls) {
            mapControls = new ArrayList<>();
        }
        mapControls.add(mapControl);
    }

    /**
     * Should be called to activate Offline Mode. The user needs to agree with this.
     * By calling this function the user agree to download/store data from QuadaRix apis.
     * @param on true to enable the rule, false to disable it.
     */
    public static void allowToDownloadData(boolean on) {
        OfflineModeHelper.setEnabled(on);
    }

    static void removeMapControl(final MapControl mapControl) {
        if (null == mapControls) {
            return;
        }
        mapControls.remove(mapControl);
        // An empty list is replaced by null, so null is the only "none" value.
        if (mapControls.isEmpty()) {
            mapControls = null;
        }
    }

    /**
     * On failure nothing is thrown and the previous locale is kept.
     */
    private static void applyLocale(final String language) {
        try {
            locale = new Locale(language);
        }
        catch(Exception ex) {
            if ( Logger.isDebugMode() ) {
                Logger.LogE(logTag, "iSetLocale ERROR: could not create a locale with the given language code -> " + language);
            }
        }
    }

    /**
     * Checks whether offline data is available. The data consists of the solution, app config,
     * categories, venues, buildings and locations data.
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @return true if all of the data is found, false otherwise
     */
    public static boolean checkOfflineDataAvailability() {
        boolean result = false;

        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("checkOfflineDataAvailability(): Must be called AFTER calling QuadaRix.initialize()");
        }

        // True only when all six providers exist and each reports offline data. Locations are
        // checked for the current key and language.
        if ( solutionProvider != null && solutionProvider.isOfflineDataAvailable() &&
            (appConfigProvider != null && appConfigProvider.isOfflineDataAvailable()) &&
            (categoryProvider != null && categoryProvider.isOfflineDataAvailable()) &&
            (venueProvider != null && venueProvider.isOfflineDataAvailable()) &&
            (buildingProvider != null && buildingProvider.isOfflineDataAvailable()) &&
            (locationsProvider != null && locationsProvider.isOfflineDataAvailable(apiKey, getLanguage())) ) {

            result = true;
        }

        return result;
    }

    /**
     * Clears the data cached previously with QuadaRix
     */
    public static void clearCachedData() {
        String errorToLog = null;

        // Only STATE_READY gets past these checks. Any other state logs a warning in debug mode
        // and returns without clearing.
        if ( state == STATE_NOT_INITIALIZED ) {
            errorToLog = "clearCachedData: QuadaRix hasn't been initialized yet";
        }
        else if ( state == STATE_SOLUTION_INFO_SYNCHRONIZED ) {
            errorToLog = "clearCachedData: No data yet";
        }
        else if (state == STATE_DATA_SYNCHRONIZING) {
            errorToLog = "clearCachedData: QuadaRix is still synchronizing";
        }

        if ( errorToLog != null ) {
            if (Logger.isDebugMode()) {
                Logger.LogW(logTag, errorToLog);
            }
            return;
        }

        // Clear in memory cache
        solutionsByKey.clear();
        appConfigsByKey.clear();
        buildingsByKey.clear();
        venuesByKey.clear();
        categoriesByKey.clear();
        graphsByKey.clear();
        locationsByKey.clear();

        // Clear persistent cache
        if(solutionProvider != null){
            solutionProvider.clearCachedData();
        }

        if(appConfigProvider != null){
            appConfigProvider.clearCachedData();
        }

        if(venueProvider != null){
            venueProvider.clearCachedData();
        }

        if(buildingProvider != null){
            buildingProvider.clearCachedData();
        }

        if(categoryProvider != null){
            categoryProvider.clearCachedData();
        }

        if (graphProvider != null) {
            graphProvider.clearCachedData();
        }

        if (locationsProvider != null) {
            locationsProvider.clearCachedData();
        }

        // Clearing the errors and dropping to STATE_SOLUTION_INFO_SYNCHRONIZED lets
        // synchronizeContent run again and makes hasSynchronizeContentBeenCalled() false.
        syncErrors = null;
        setState(STATE_SOLUTION_INFO_SYNCHRONIZED);
    }

    /**
     * Enables/disables the automatic update checks for QuadaRix offline data.
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @param enable true to enable the check for updates
     */
    public static void enableOfflineTilesUpdates(boolean enable) {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("enableCheckForUpdates(): Must be called AFTER calling QuadaRix.initialize()");
        }

        // Both availability calls are evaluated. The setting changes only when offline sync data
        // and tiles are both present.
        if ( OfflineModeHelper.isSyncDataAvailable() & OfflineModeHelper.isTilesAvailable() ) {
            TilesUpdater.setSyncEnabled(enable);
        }
    }

    /*
    This function should be called to get the API Key for making calls with QuadaRix' APIs.
    The QuadaRix API Key must have been defined previously with the function setAPIKey().
     */
    public static String getAPIKey() {
        if ( Logger.isDebugMode() ) {
            Logger.Assert(!TextUtils.isEmpty(apiKey), logTag + " getAPIKey() Error: QuadaRix API Key hasn't been set (null or empty str)!");
        }

        // Returns "" instead of null when no key is set.
        String result = "";
        if ( !TextUtils.isEmpty(apiKey) )
            result = apiKey + "";

        return result;
    }

    /*
    This function gets the app config for the current solution and language.
     */
    public static AppConfig getAppConfig() {
        String key = resolveCurrentDataKey();
        return appConfigsByKey.get(key);
    }

    /**
     * Returns the application Context object passed in QuadaRix.initialize().
     * It might be null if called with an out of date Context object.
     * @return the Application's context
     */
    public static Context getApplicationContext() {
        Context context = null;
        if ( applicationContextRef != null ) {
            context = applicationContextRef.get();
        }
        return context;
    }

    /*
    This function gets a list of available languages from QuadaRix.
     */
    public static List<String> getAvailableLanguages() {
        List<String> result = null;
        LanguageInfo languageInfo = getSolutionInfo();
        if ( languageInfo != null )
            result = languageInfo.getAvailableLanguages();
        return result;
    }

    /*
    This function will provide the QuadaRix buildings
    for the currently set API Key and Language.
    */
    public static BuildingCollection getBuildings() {
        String key = resolveCurrentDataKey();
        return buildingsByKey.get(key);
    }

    /*
    This function will provide the QuadaRix categories
    for the currently set API Key and Language.
    */
    public static CategoryList getCategories() {
        String key = resolveCurrentDataKey();
        return categoriesByKey.get(key);
    }

    /**
     * Get the default language of the current solution
     * @return The default language or null if the information is not available
     */
    public static String getDefaultLanguage() {
        String result = null;
        LanguageInfo languageInfo = getSolutionInfo();
        if ( languageInfo != null )
            result = languageInfo.getDefaultLanguage();
        return result;
    }

    /**
     * Get the Google API key
     * @return The Google API key
     */
    public static String getGoogleAPIKey() {
        return googleApiKey;
    }

    /**
     * Get the singleton instance of the image loader.
     * @return the instance
     */
    public static ImageLoader2 getImageProvider() {
        return getImageProviderInstance();
    }

    /**
     * Gets the language currently set to be used in QuadaRix.
     * @return The current language
     */
    public static String getLanguage() {
        // Never returns null; an unset language gives the text "null".
        return language + "";
    }

    /**
     * Get the locale associated with the current QuadaRix.getLanguage value
     * @return the Locale
     */
    public static Locale getLocale() {
        // Built lazily from the current language.
        if ( locale == null ) {
            applyLocale(getLanguage());
        }
        return locale;
    }

    /**
     * Gets a location by its id from the LocationsProvider.
     * @param id the location id
     * @return the location, or null if the id is empty or no provider is available
     */
    public static MapLocation getLocationById(String id) {
        if ( TextUtils.isEmpty(id) ) {
            return null;
        }
        LocationDataSource provider = getLocationsProvider();
        if ( provider != null ) {
            return provider.getLocationById(id);
        }
        return null;
    }

    /*
    This function will provide the QuadaRix locations for the currently
    set API Key and Language.
    */
    public static List<MapLocation> getLocations() {
        String key = resolveCurrentDataKey();
        return locationsByKey.get(key);
    }

    /**
     * Gets the LocationsProvider.
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @return the LocationsProvider used in QuadaRix
     */
    public static LocationDataSource getLocationsProvider() {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("getLocationsProvider(): Must be called AFTER calling QuadaRix.initialize()");
        }
        return locationsProvider;
    }

    /**
     * Messages are not supported, this always returns null.
     * @return null
     */
    public static MessageCollection getMessages() {
        // Called only for its debug-mode check that the key and language are set.
        resolveCurrentDataKey();
        return null;
    }

    /**
     * Returns the PositionProvider used by QuadaRix
     * @return the PositionProvider used by QuadaRix
     */
    public static PositionProvider getPositionProvider() {
        return positionProvider;
    }

    /**
     * Get the QuadaRix sdk version
     * @return The version as a String
     */
    public static String getSDKVersion() {
        return "2.1.2";
    }

    /**
     * Get the current Solution
     * @return The Solution or null if not synced yet
     */
    public static SolutionInfo getSolution() {
        // Keyed by the API key alone. A new model is built on every call.
        SolutionInfo result = null;
        String key = resolveDataKeyNoLang();
        SolutionInfo2 info = solutionsByKey.get(key);

        if (info != null) {
            result = SolutionInfo2.toModel(info);
        }
        return result;
    }

    /*
    This function will provide solution info such as the solutions's language strings
    for the currently set API Key.
    */
    public static LanguageInfo getSolutionInfo() {
        LanguageInfo result = null;
        SolutionInfo2 solutionInfo = getCurrentSolutionData();
        // A new LanguageInfo is built on every call. It is null until solution info is loaded.
        if ( solutionInfo != null )
            result = new LanguageInfo(solutionInfo.name, solutionInfo.defaultLanguage, solutionInfo.availableLanguages);
        return result;
    }

    /*
    This function will provide the QuadaRix venues
    for the currently set API Key and Language.
    */
    public static VenueManager getVenues() {
        String key = resolveCurrentDataKey();
        return venuesByKey.get(key);
    }

    static RoutingGraphs getCurrentGraph() {
        String key = resolveDataKeyNoLang();
        return graphsByKey.get(key);
    }

    /**
     * Indicates whether the QuadaRix.synchronizeContent function has been called or not
     *
     * @return true if and only if the QuadaRix.synchronizeContent function was called
     *  previously with a null or NON-null callback
     */
    public static boolean hasSynchronizeContentBeenCalled() {
        // True in STATE_DATA_SYNCHRONIZING and STATE_READY.
        boolean result = ( state != STATE_NOT_INITIALIZED &&
                           state != STATE_SOLUTION_INFO_SYNCHRONIZED );

        return result;
    }

    static boolean isSyncComplete() {
        return syncComplete;
    }

    /**
     * This function should be called to initialize the SDK.
     * This function *ONLY* has to be called once.
     * If reinitialization is needed, functions onApplicationLowMemory or
     * onApplicationTerminate can be used, described below.
     *
     * @param appContext the Application object's context. Usually 'myApplication.getApplicationContext()'.
     *                   IMPORTANT: Pass the Application Context NOT an Activity's context or base context.
     * @param apiKey the QuadaRix API Key
     * @param googleApiKey the Google API Key
     * @deprecated use {@see com.quadarix.mapssdk.SdkController.initialize(Context, String)} instead
     * @return returns true
     */
    @Deprecated
    public static boolean initialize(final Context appContext,
                                     final String apiKey,
                                     final String googleApiKey) {

        setGoogleAPIKey(googleApiKey);
        return initialize(appContext, apiKey);
    }

    /**
     * Whether the api key still works or has been rejected by a previous network call.
     * @return True if valid, false if not.
     */
    public static boolean isAPIKeyValid() {
        // Defaults to true when no context is reachable or nothing was stored for this key.
        boolean result = true;
        Context context = getApplicationContext();
        if ( context != null ) {
            // An unset key becomes the text "null" here, so it gets its own entry.
            String k = SdkController.apiKey + "";
            SharedPreferences prefs = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
            result = prefs.getBoolean("APIKeyValidity_" + k, true);
        }
        return result;
    }

    /**
     * Indicates whether it is allowed or not to download data from QuadaRix APIs
     * @return true if the rule has been enabled, false otherwise
     */
    public static boolean isAllowedToDownloadData() {
        return OfflineModeHelper.isEnabled();
    }

    /**
     * Indicates whether QuadaRix has been initialized or not
     * @return true if QuadaRix has been initialized, false otherwise
     */
    public static boolean isInitialized() {
        return state != STATE_NOT_INITIALIZED;
    }


    /**
     * Returns true if any cached locations are available
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @return true if offline locations are available to be used, false otherwise.
     */
    public static boolean isOfflineLocationsEnabled() {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("isOfflineLocationsEnabled(): Must be called AFTER calling QuadaRix.initialize()");
        }
        return OfflineModeHelper.isLocationsAvailable();
    }

    /**
     * Indicates whether QuadaRix is in offline mode or not
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @return true if the offline mode has been enabled, false otherwise
     */
    public static boolean isOfflineModeEnabled() {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("isOfflineModeEnabled(): Must be called AFTER calling QuadaRix.initialize()");
        }
        return OfflineModeHelper.isSyncDataAvailable();
    }

    /**
     * Indicates whether the offline routing has been enabled
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @return true if offline routing is enabled
     */
    public static boolean isOfflineRoutingEnabled() {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("isOfflineRoutingEnabled(): Must be called AFTER calling QuadaRix.initialize()");
        }
        return OfflineModeHelper.isGraphAvailable();
    }

    /**
     * Indicates whether offline tiles are available
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @return true if offline tiles are available to be used, false otherwise.
     */
    public static boolean isOfflineTilesEnabled() {

        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("isOfflineTilesEnabled(): Must be called AFTER calling QuadaRix.initialize()");
        }
        return OfflineModeHelper.isTilesAvailable();
    }

    /**
     * Indicates whether QuadaRix is in Online Mode or not
     * @return true if the Online Mode is enabled, false otherwise
     */
    public static boolean isOnline() {
        return NetworkUtils.isOnline();
    }

    /**
     * Indicates whether QuadaRix is ready to perform requests to the web services
     * @return true if QuadaRix is ready, false otherwise
     */
    public static boolean isReady() {
        return state == STATE_READY;
    }

    /**
     * Indicates whether the QuadaRix.synchronizeContent() function is executing or not
     * @return true if executing, false otherwise
     */
    public static boolean isSynchronizingContent() {
        return state == STATE_DATA_SYNCHRONIZING;
    }

    /*
    This function determines what is the current language set in QuadaRix
    and returns the key for the current QuadaRix data that should be used.
     */
    static String resolveCurrentDataKey() {
        // The key is apiKey + "_" + language; a key K with language "da" gives "K_da". In release
        // builds a missing part becomes the text "null" by string concatenation instead of
        // throwing.
        if ( (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(language)) && Logger.isDebugMode() ) {
            throw new ErrorException("iResolveCurrentDataKey(): Either the API Key or the language haven't been set yet!");
        }
        return apiKey + "_" + language;
    }

    /**
     * Solution and graph data are keyed by the API key alone.
     */
    static String resolveDataKeyNoLang() {
        if( TextUtils.isEmpty(apiKey) && Logger.isDebugMode()) {
            throw new ErrorException("iResolveCurrentDataKeyNoLang(): The API Key hasn't been set yet!");
        }
        return apiKey;
    }

    static boolean isTerminated() {
        return SdkController.terminated;
    }

    static ImageLoader2 getImageProviderInstance() {
        // The default loader is created on first use.
        if (imageProviderInstance == null) {
            imageProviderInstance = ImageLoader.get();
        }

        return imageProviderInstance;
    }

    /**
     * The flag is stored per key under "APIKeyValidity_" + key. It is written only while still
     * true, so repeated failures cause no extra writes, and apply() persists asynchronously.
     * Nothing in this class sets it back to true. The listener is told on every call, even without
     * a context.
     */
    static void notifyApiKeyInvalid() {
        // store value in shared prefs
        Context context = getApplicationContext();
        if ( context != null ) {
            String k = apiKey + "";
            SharedPreferences prefs = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
            if (prefs.getBoolean("APIKeyValidity_" + k, true)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("APIKeyValidity_" + k, false);
                editor.apply();
            }
        }

        if (SdkController.apiKeyErrorListener != null) {
            SdkController.apiKeyErrorListener.onAPIKeyError();
        }
    }

    /**
     * Ensures data is loaded.
     * Checks for QueryKey data, loads it first if necessary, then starts the data sync.
     */
    private static void ensureSolutionsLoaded() {
        // A QueryKey with a source means the bootstrap data is present, so the sync starts
        // directly. Otherwise that data is loaded first and the sync continues from
        // onBootstrapStep.
        final QueryKey queryKey = messagesProvider.get();

        if (queryKey != null && queryKey.source != null) {
            startDataSync();
        } else {
            loadDataAsync(error -> onBootstrapStep(error));
        }
    }

    /**
     * Clears the cached data, to be called when the application is low on memory.
     */
    public static void onApplicationLowMemory() {
        boolean wasReady = isReady();
        clearCachedData();
        if (wasReady) {
            setState(STATE_SOLUTION_INFO_SYNCHRONIZED);
        }
    }

    /**
     * Should be called when QuadaRix isn't needed anymore.
     * To reinitialize call initialize() again every time the reference is added back.
     * This function *NEEDS* to be called to allow the Garbage Collector
     * to collect the QuadaRix Singleton. If not called it could
     * create a memory leak.
     */
    public static void onApplicationTerminate() {
        // Set first so that load callbacks still in flight drop their results.
        terminated = true;
        setPositionProvider(null);

        // Clean all MapControl data.
        if (mapControls != null) {
            for (MapControl mapControl : new ArrayList<>(mapControls)) {
                // MapControls whose state is 0 are skipped.
                if (mapControl != null && !(mapControl.state == 0)) {
                    mapControl.onDestroy();
                }
            }
        }

        OfflineModeHelper.reset();
        ImageLoader.clearCache();
        // clearCachedData clears only in STATE_READY. Its state change is then overwritten by
        // STATE_NOT_INITIALIZED, after which initialize() can run again.
        clearCachedData();
        setState(STATE_NOT_INITIALIZED);
    }

    /**
     * Does nothing.
     * @param newConfig the new configuration in Android.
     */
    public static void onApplicationConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Fresh error list for this sync. loadAllData and countDownLatchStep append to it, and
     * finishSync reports it.
     */
    private static void startDataSync() {
        syncErrors = new ArrayList<>();
        syncStartNanos = System.nanoTime();

        fetchDataAsync(error -> loadAllData(error));

        if (terminated) {
            return;
        }
    }

    /**
     * While the bootstrap load started in initialize() is still running, the solution load is
     * deferred. onSyncPendingDone later runs pendingSyncCallback, which calls
     * ensureSolutionsLoaded. Only one deferred call is kept; a later one replaces it.
     */
    private static void continueSync() {
        boolean pending;
        stateLock.lock();
        try {
            pending = syncPending;
            if (pending) {
                pendingSyncCallback = error -> retrySolutionLoad(error);
            }
        } finally {
            stateLock.unlock();
        }
        if (!pending) {
            ensureSolutionsLoaded();
        }
    }

    /**
     * syncResultListeners are notified once and then dropped. They are separate from
     * syncCallbacks, which finishSync notifies.
     */
    private static void markSyncReadyAndNotify() {
        syncComplete = true;
        if (syncResultListeners != null) {
            for (ResultCallback3 syncResultCallback : syncResultListeners) {
                if (syncResultCallback != null) {
                    syncResultCallback.onResult();
                }
            }
            syncResultListeners.clear();
        }
    }

    /**
     * Sets the API Key for making calls with QuadaRix' APIs
     *
     * @param apiKey A QuadaRix API Key. The key string must have a length = 24
     * @return returns true if the API Key has been set, false while synchronizing data.
     */
    public static boolean setAPIKey(String apiKey) {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("setAPIKey(): Must be called AFTER calling QuadaRix.initialize()");
        }

        // Loaders compute their cache key when their data arrives, so a key change during a sync
        // would file results under the new key.
        if ( isSynchronizingContent() ) {
            if ( Logger.isDebugMode() ) {
                Logger.LogW(logTag, "setAPIKey(): Can't set the API key while synchronizing data");
            }
            return false;
        }

        // setApiKeyInternal lower-cases again and does the validation.
        return setApiKeyInternal(apiKey.toLowerCase(Locale.ROOT));
    }

    public static void setAPIKeyValidityListener(final ApiKeyErrorListener listener) {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("setAPIKeyValidityListener(): Must set the APIKeyErrorListener AFTER calling QuadaRix.initialize()");
        }

        apiKeyErrorListener = listener;
    }

    /**
     * Sets the Google API Key
     * @param googleApiKey Your Google API Key
     */
    public static void setGoogleAPIKey(String googleApiKey) {
        SdkController.googleApiKey = googleApiKey;
    }

    public static void setImageProvider(ImageLoader2 imageProvider) {
        // imageProviderSet records whether the previous argument was non-null and decides this
        // branch. When set, the argument replaces the instance. Otherwise the default
        // ImageLoader.get() is installed.
        if (imageProviderSet) {
            imageProviderInstance = imageProvider;
        } else {
            if (imageProviderInstance != null) {
                imageProviderInstance = null;
            }
            imageProviderInstance = ImageLoader.get();
        }

        imageProviderSet = (imageProvider != null);
    }


    /**
     * Sets the language to be used in QuadaRix
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @param language A language string
     * @return returns true if the language can be used in QuadaRix (or has been stored
     * to be set once the solution data is available), false otherwise
     * NOTE: Use the debug version of the QuadaRix aar lib to see why the function returned false.
     */
    public static boolean setLanguage(String language) {
        if ( !isInitialized() && Logger.isDebugMode() ) {
            throw new SdkException("setLanguage(): Must be called AFTER calling QuadaRix.initialize()");
        }

        // Loaders compute their cache key when their data arrives, so a change during a sync would
        // file results under the new key.
        if ( isSynchronizingContent() ) {
            if ( Logger.isDebugMode() ) {
                Logger.LogW(logTag, "setLanguage(): Can't set the language while synchronizing data");
            }
            return false;
        }

        boolean result = false;

        // Codes shorter than 2 characters are refused. language must be non-null.
        if ( language.length() >= 2 ) {
            // Make sure the language is always lower case
            language = language.toLowerCase(Locale.ROOT);
            // Setting the current language again succeeds without touching pendingLanguage.
            if (language.equalsIgnoreCase(SdkController.language)) {
                return true;
            }
            // Once solution info is loaded, the code must be one of its available languages,
            // ignoring case. Before that the code is accepted as pending and also applied right
            // away; loadAllData later keeps it or replaces it.
            LanguageInfo languageInfo = getSolutionInfo();
            if (languageInfo != null) {
                result = isLanguageAvailable(language);
                if (!result && Logger.isDebugMode()) {
                    Logger.LogW(logTag, "setLanguage(): given language \"" + language + "\" is not available for this solution");
                }
                pendingLanguage = null;
            } else {
                // Data hasn't been loaded, store the language to be set when it arrives.
                pendingLanguage = language;
                result = true;
            }

            // Cache lookups switch to the new key at once and return null for a language that has
            // not been synced yet.
            if (result) {
                String prevLanguage = (SdkController.language == null) ? "[-]" : "" + SdkController.language;
                setLanguageInternal(language);
            }
        } else {
            if ( Logger.isDebugMode() ) {
                Logger.LogW(logTag, "setLanguage(): language string not valid: " + language);
            }
        }

        return result;
    }

    /**
     * Sets the LocationsDataProvider if none has been set yet and no sync has run.
     * @param provider A LocationsDataProvider object
     * @return returns true if the provider has been set, false otherwise
     */
    public static boolean setLocationsProvider(final LocationDataSource provider) {
        // Allowed only in STATE_NOT_INITIALIZED and STATE_SOLUTION_INFO_SYNCHRONIZED, only once,
        // and not with a LocationsRepository, which is the default that loadAllData creates.
        // clearCachedData returns to STATE_SOLUTION_INFO_SYNCHRONIZED but keeps the provider, so a
        // second provider is still refused. On success, bit 0x1 of locationsProviderFlags is set.
        if (hasSynchronizeContentBeenCalled()) {
            if ( Logger.isDebugMode() ) {
                Logger.Assert(false, logTag + ".setLocationsProvider: Can't set the provider once a sync has run");
            }
            return false;
        }

        if (locationsProvider == null) {
            if (!(provider instanceof LocationsRepository)) {
                locationsProvider = provider;
                locationsProviderFlags |= 0x1;
                return true;
            } else if ( Logger.isDebugMode() ) {
                Logger.Assert(false, logTag + ".setLocationsProvider: Can't set the default locations provider");
            }
        } else {
            if ( Logger.isDebugMode() ) {
                Logger.Assert(false, logTag + ".setLocationsProvider: Error, locations provider has already been set");
            }
        }
        return false;
    }

    /**
     * Sets the PositionProvider used by QuadaRix
     * @param provider the PositionProvider used by QuadaRix
     */
    public static void setPositionProvider(PositionProvider provider) {
        // A new provider gets every registered listener and enables start/stopPositioning. Passing
        // null stops a running provider, detaches the listeners, terminates the provider and drops
        // it. The listeners stay in positionListeners for the next provider.
        if (provider != null) {
            positionProvider = provider;

            // Restore any existing PositionListeners
            setPositionListenersEnabled(true);

            positioningEnabled = true;
        } else {
            // Cleanup
            if (positionProvider != null) {
                if (positionProvider.isRunning()) {
                    positionProvider.stopPositioning(null);
                }

                setPositionListenersEnabled(false);
                positionProvider.terminate();
                positionProvider = null;
            }

            positioningEnabled = false;
        }
    }

    /**
     * Starts (or resumes) positioning, delivered by a PositionProvider
     */
    public static void startPositioning() {
        // Does nothing unless a provider is set and not yet running. The API key is passed to it.
        if (positioningEnabled && positionProvider != null) {
            if (!positionProvider.isRunning()) {
                setPositionListenersEnabled(true);

                positionProvider.startPositioning(apiKey);
            }
        }
    }

    /**
     * Pauses positioning
     */
    public static void stopPositioning() {
        if (positioningEnabled && positionProvider != null) {
            if (positionProvider.isRunning()) {
                setPositionListenersEnabled(true);

                positionProvider.stopPositioning(null);
            }
        }
    }

    /**
     * Starts the data synchronization on a background thread.
     * It retrieves and stores data from QuadaRix servers that
     * correspond to the last set QuadaRix API Key and the last set language.
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before executing this function.
     * @param syncReadyCallback a callback to be notified when the data is ready.
     *
     * @return returns true if the synchronization of Sync content has started,
     * false otherwise (QuadaRix needs to be initialized first).
     */
    public static boolean synchronizeContent(SyncListener syncReadyCallback) {
        String errorString = null;
        SdkError syncError = null;

        // Only STATE_SOLUTION_INFO_SYNCHRONIZED and STATE_READY may start a sync, so a finished
        // sync can be repeated. A refusal calls the callback synchronously with error code 20 and
        // returns false.
        if ( state == STATE_NOT_INITIALIZED ) {
            errorString = "synchronizeContent: QuadaRix hasn't been initialized yet (state = STATE_NOT_INITIALIZED)";
            syncError = new SdkError(20, "QuadaRix.synchronizeContent() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called");
        }
        else if ( state == STATE_DATA_SYNCHRONIZING ) {
            errorString = "synchronizeContent: QuadaRix is still synchronizing (state = STATE_DATA_SYNCHRONIZING)";
            syncError = new SdkError(20, "QuadaRix.synchronizeContent() called while the previous call to synchronizeContent() didn't finish");
        }

        if ( errorString != null ) {
            if (Logger.isDebugMode()) {
                Logger.LogW(logTag, errorString);
            }

            if ( syncReadyCallback != null ) {
                syncReadyCallback.onSyncReady(syncError);
            }
            return false;
        }

        // Update the state
        setState(STATE_DATA_SYNCHRONIZING);

        Context context = getApplicationContext();
        if (context != null) {
            SettingsPrefs.saveLastSyncOk(context, false);
        }

        // Reset every time synchronizeContent() is called
        syncProgress = 0;
        syncMaxProgress = 223;

        // Fill the global list of callbacks
        addSyncCallback(syncReadyCallback);

        // syncComplete is set by markSyncReadyAndNotify when OfflineModeHelper's check finishes,
        // independently of finishSync.
        syncComplete = false;

        // Offline Mode check and load
        OfflineModeHelper.checkOfflineData(() -> markSyncReadyAndNotify());

        if (terminated) {
            return false;
        }

        // The rest of the sync runs on a new thread, so this method returns at once. The result
        // arrives through the SyncListener.
        new Thread(() -> continueSync()).start();

        return true;
    }


    /**
     * Retrieve a list of messages. Not implemented: the callback always receives an error.
     * NOTE: The SDK must have been initialized (by calling QuadaRix.initialize()) before
     * executing this function, and the call to synchronizeContent() must have successfully completed
     * before calling this method as well.
     * @param syncMessageReadyCallback a callback to be notified when the data is ready.
     *
     * @return always false
     */
    public static boolean synchronizeMessages(SyncListener syncMessageReadyCallback) {
        String errorString = null;
        SdkError syncError = null;

        if ( state == STATE_NOT_INITIALIZED ) {
            errorString = "synchronizeMessages: QuadaRix hasn't been initialized yet (state = STATE_NOT_INITIALIZED)";
            syncError = new SdkError(20, "QuadaRix.synchronizeMessages() was called before calling QuadaRix.initialize() or after QuadaRix.onApplicationTerminate() was called");
        }
        else if ( state == STATE_DATA_SYNCHRONIZING ) {
            errorString = "synchronizeMessages: QuadaRix is still synchronizing (state = STATE_DATA_SYNCHRONIZING)";
            syncError = new SdkError(20, "QuadaRix.synchronizeMessages() called while QuadaRix.synchronizeContent() didn't finish");
        }

        if ( errorString != null ) {
            if (Logger.isDebugMode()) {
                Logger.LogW(logTag, errorString);
            }

            if ( syncMessageReadyCallback != null ) {
                syncMessageReadyCallback.onSyncReady(syncError);
            }
            return false;
        }

        // Every accepted call is answered with error code 20 and returns false.
        SdkError notImplementedError = new SdkError(20, "QuadaRix.synchronizeMessages() not implemented");
        if ( syncMessageReadyCallback != null ) {
            syncMessageReadyCallback.onSyncReady(notImplementedError);
        }
        return false;
    }

    static void refreshLocationMarkers() {
        String key = resolveCurrentDataKey();
        if ( locationsByKey.get(key) != null ) {
            for ( final MapLocation location : locationsByKey.get(key) )
            {
                // Markers are cleared so they are set up again; null entries are skipped.
                if ( location != null ) {
                    location.setMarkerAsSetup(false);
                    location.setMarker(null);
                }
            }
        }
    }

    static SolutionInfo2 getCurrentSolutionData() {
        String key = resolveDataKeyNoLang();
        return solutionsByKey.get(key);
    }

    static BuildingCollection getCurrentBuildings() {
        String key = SdkController.resolveCurrentDataKey();
        return buildingsByKey.get(key);
    }

    static VenueManager getCurrentVenues() {
        String key = SdkController.resolveCurrentDataKey();
        return venuesByKey.get(key);
    }

    /**
     * This function should be called to initialize the SDK.
     * This function *ONLY* has to be called once.
     * If reinitialization is needed, functions onApplicationLowMemory or
     * onApplicationTerminate can be used, described below.
     *
     * @param appContext the Application's context. Usually myApplication.getApplicationContext().
     *                   IMPORTANT: Pass the Application Context NOT an Activity's context or base context.
     * @param apiKey     the QuadaRix API Key
     */
    public static boolean initialize(final Context appContext,
                                     final String apiKey) {
        // A second call is accepted and ignored, even with a different context or key.
        if ( isInitialized() ) {
            if ( Logger.isDebugMode() ) {
                Logger.LogW(logTag, "initialize(): Already called!");
            }
            return true;
        }
        // Release builds accept any Context. Only a WeakReference is kept, so
        // getApplicationContext() may later return null and callers check for it.
        if ( !( appContext instanceof Application) && Logger.isDebugMode() ) {
            throw new SdkException("initialize(): appContext is not an Application context");
        }

        if ( !isValidApiKey(apiKey) && Logger.isDebugMode() ) {
            throw new ErrorException("initialize(): The given API Key isn't a valid one (wrong format)");
        }

        applicationContextRef = new WeakReference<>(appContext);
        imageProviderSet = false;
        positioningEnabled = false;
        syncComplete = false;
        terminated = false;

        // Set to null the list of Sync Callbacks
        if (syncCallbacks != null) {
            syncCallbacks.clear();
            syncCallbacks = null;
        }
        if (syncResultListeners != null) {
            syncResultListeners.clear();
            syncResultListeners = null;
        }
        if (positionListeners != null) {
            positionListeners.clear();
            positionListeners = null;
        }
        // The listener is cleared too, so it has to be set again after initialize().
        if (apiKeyErrorListener != null) {
            apiKeyErrorListener = null;
        }

        // Offline Mode setup
        OfflineModeHelper.loadSolutionInfo(apiKey);

        // Set the API Key
        setApiKeyInternal(apiKey);

        // Data Providers setup
        solutionProvider = new SolutionLoader();
        appConfigProvider = new AppConfigLoader();
        venueProvider = new VenueLoader();
        buildingProvider = new BuildingCache();
        categoryProvider = new CategoryCache();
        graphProvider = new GraphDataSource();

        // Cleared so that setLocationsProvider can install a custom provider before the first
        // sync. loadAllData creates the default LocationsRepository if it is still null.
        locationsProvider = null;

        // Set before the load starts, so continueSync sees it even if synchronizeContent follows
        // at once. onSyncPendingDone clears it.
        syncPending = true;
        loadDataAsync((ResultCallback2) error -> onSyncPendingDone(error));

        // Set the initial language once the solution info has been loaded
        ReadyCallback onLocaleApply = () -> initLocaleFromContext(appContext);

        // The initial language is set only when the solution info load answers; until then the
        // language field is unset.
        long start = System.nanoTime();
        new SolutionCache().getMIDataSync((solution, error) ->
                onSolutionReady(start, onLocaleApply, (SolutionInfo2) solution, error));

        // The state is set last, so isInitialized() stays false while the loads above are being
        // started.
        setState(STATE_SOLUTION_INFO_SYNCHRONIZED);
        return true;
    }

    /**
     * Runs the deferred sync step with a null error, whatever the bootstrap load returned.
     */
    private static void onSyncPendingDone(SdkError error) {
        SyncListener callback;
        stateLock.lock();
        try {
            syncPending = false;
            callback = pendingSyncCallback;
            pendingSyncCallback = null;
        } finally {
            stateLock.unlock();
        }
        if (callback != null) {
            callback.onSyncReady(null);
        }
    }

    /**
     * The key is stored before the checks, so it stays set even when a debug-mode check below
     * throws.
     */
    private static boolean setApiKeyInternal(String key) {
        String newKey = key.toLowerCase(Locale.ROOT);
        String previousKey = apiKey;
        apiKey = newKey;

        if ( !isValidApiKey(newKey) && Logger.isDebugMode() ) {
            throw new ErrorException("setAPIKey(): The given API Key isn't a valid one (wrong format)");
        }

        // When bundled offline sync data is present, the key must match the offline data's key,
        // ignoring case. This is checked only in debug mode.
        if ( OfflineModeHelper.isSyncDataAvailable() && !newKey.equalsIgnoreCase(OfflineModeHelper.getSolutionId()) && Logger.isDebugMode() ) {
            throw new ErrorException("setAPIKey(): QuadaRix was initialised with a API Key that does not correspond to the bundled offline data");
        }

        if ( !TextUtils.isEmpty(previousKey) ) {
            newKey.equalsIgnoreCase(previousKey);
        }
        return true;
    }

    /**
     * Lower-cases first, then requires exactly 24 hexadecimal digits. A 23-character key, or one
     * holding a 'g', fails. A null apiKey throws NullPointerException.
     */
    private static boolean isValidApiKey(final String apiKey) {
        final String key = apiKey.toLowerCase(Locale.ROOT);
        final String v1 = "^[0-9a-fA-F]{24}$";
        return key.matches(v1);
    }

    private static String                   apiKey;
    private static String                   googleApiKey;
    private static String                   language;
    private static Locale                   locale;
    /**
     * A language chosen before solution info was available. loadAllData validates and applies it,
     * then clears it.
     */
    static String                           pendingLanguage;
    private static WeakReference<Context>   applicationContextRef   = null;
    private static boolean                  positioningEnabled      = false;
    private static boolean                  syncComplete            = false;
    private static boolean                  terminated              = false;
    private static int                      locationsProviderFlags = 0x0;

    private static DataSource<SolutionInfo2> solutionProvider = null;
    private static DataSource<AppConfig>     appConfigProvider = null;
    private static DataSource<VenueManager>  venueProvider = null;
    private static DataSource<BuildingCollection>   buildingProvider = null;
    private static DataSource<CategoryList>  categoryProvider = null;
    private static DataSource<RoutingGraphs> graphProvider = null;

    private static LocationDataSource       locationsProvider = null;
    private static DataSource<QueryKey>     messagesProvider = null;
    private static PositionProvider         positionProvider = null;

    static  boolean                 syncPending = false;
    static  SyncListener            pendingSyncCallback = null;
    static  List<SdkError>          syncErrors = null;

    static final int STATE_NOT_INITIALIZED            = 0;
    static final int STATE_SOLUTION_INFO_SYNCHRONIZED = 1;
    static final int STATE_DATA_SYNCHRONIZING         = 2;
    static final int STATE_READY                      = 3;
    private static int state        = STATE_NOT_INITIALIZED;

    private static int syncProgress = 0;
    private static int syncMaxProgress = 0;

    /**
     * Solution and graph caches use resolveDataKeyNoLang(), the others resolveCurrentDataKey().
     * Switching language therefore selects other entries but keeps the solution and graph.
     */
    private static HashMap<String, SolutionInfo2>          solutionsByKey = new HashMap<>();
    private static HashMap<String, AppConfig>              appConfigsByKey = new HashMap<>();
    private static HashMap<String, BuildingCollection>     buildingsByKey = new HashMap<>();
    private static HashMap<String, VenueManager>           venuesByKey = new HashMap<>();
    private static HashMap<String, CategoryList>           categoriesByKey = new HashMap<>();
    private static HashMap<String, RoutingGraphs>          graphsByKey = new HashMap<>();
    private static HashMap<String, List<MapLocation>>      locationsByKey = new HashMap<>();

    private static final Lock   stateLock = new ReentrantLock(true);

    /*
    LANGUAGE STRING CONSTANTS
     */
    private static final String LANGUAGE_CODE_EN = "en";

    private static boolean unusedFlag;

    static int retryLimit = 5;
    static int retryDelay = 5;
    static int loadCount = 0;
    static int failCount = 0;
    static long syncStartNanos = 0;

    /*
    Called once the QueryKey data has been loaded, continues with the data sync.
     */
    private static void onBootstrapStep(SdkError error) {
        // Continues the sync even when the bootstrap load failed.
        startDataSync();
    }

    private static void onAppConfigLatchStep(CountDownLatch latch, SdkError error) {
        countDownLatchStep(latch, error);
    }

    private static void onVenuesLatchStep(CountDownLatch latch, SdkError error) {
        countDownLatchStep(latch, error);
    }

    private static void onBuildingsLatchStep(CountDownLatch latch, SdkError error) {
        countDownLatchStep(latch, error);
    }

    private static void onCategoriesLatchStep(CountDownLatch latch, SdkError error) {
        countDownLatchStep(latch, error);
    }

    private static void onLocationsLatchStep(CountDownLatch latch, SdkError error) {
        countDownLatchStep(latch, error);
    }

    private static void onGraphLatchStep(CountDownLatch latch, SdkError error) {
        countDownLatchStep(latch, error);
    }


    /**
     * Sets the given language into the app
     * @param newLang The language code to set.  The code should be a valid 2-chars ISO code.
     *                For example, "en" for english, "it" for italian, "fr" for french, etc.
     */
    private static void setLanguageInternal(String newLang) {
        language = newLang;
        applyLocale(language);
    }

    /*
    This function returns the current language
     */
    static String getCurrentLanguage() {
        return language;
    }

    /*
    Check whether the language argument is available or not
     */
    private static boolean isLanguageAvailable(String language) {
        boolean result = false;
        LanguageInfo solutionInfo = getSolutionInfo();
        if (solutionInfo != null) {
            // Check if the given language is available for this solution
            for (String l : solutionInfo.getAvailableLanguages()) {
                if (language.equalsIgnoreCase(l)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    static void removeSyncResultListener(ResultCallback3 listener) {
        if (listener == null || syncResultListeners == null)
            return;

        syncResultListeners.remove(listener);

        if (syncResultListeners.isEmpty()) {
            syncResultListeners = null;
        }
    }

    private static void retrySolutionLoad(final SdkError error) {
        ensureSolutionsLoaded();
    }

    private static void fetchDataAsync(ResultCallback2 callback) {
        long start = System.nanoTime();
        solutionProvider.getMIDataAsync((data, error) -> onSolutionLoaded(start, callback, data, error));
    }

    /*
    Internal use only
     */
    static String getApiKeyInternal() {
        return apiKey;
    }

    /**
     * Writes to SharedPreferences only when the value changes, and only while the application
     * context is still reachable.
     */
    private static void setState(int newState) {
        boolean changed = (state != newState);
        state = newState;

        // Store state in shared prefs
        if (changed) {
            Context context = getApplicationContext();
            if (context != null) {
                SettingsPrefs.saveState(context, state);
            }
        }
    }

    /*
    Registers a listener for position updates and attaches it to the current PositionProvider.
     */
    static void addPositionListener(PositionListener positionUpdatesListener) {
        if (positionUpdatesListener == null)
            return;

        if (positionListeners == null) {
            positionListeners = new ArrayList<>();
        }

        // Just in case, always remove the current occurrence of the listener
        positionListeners.remove(positionUpdatesListener);

        // Add the listener
        positionListeners.add(positionUpdatesListener);

        // Start getting position updates on the listeners
        setPositionListenersEnabled(true);
    }

    /**
     * The listener is detached from the provider even when it was not in the list.
     */
    static void removePositionListener(PositionListener positionUpdatesListener) {
        if (positionUpdatesListener == null || positionListeners == null)
            return;
        positionListeners.remove(positionUpdatesListener);

        // An empty list is replaced by null, so null is the only "none registered" value.
        if (positionListeners.isEmpty()) {
            positionListeners = null;
        }

        if (positionProvider != null) {
            positionProvider.removeOnPositionUpdateListener(positionUpdatesListener);
        }
    }

    /*
    Adds a callback to be notified once the data sync has finished.
     */
    static void addSyncCallback(SyncListener syncCallback) {
        if (syncCallback == null)
            return;
        if (syncCallbacks == null) {
            syncCallbacks = new ArrayList<>();
        }

        // Just in case, always remove the current occurrence of the callback
        syncCallbacks.remove(syncCallback);

        // Add the callback
        syncCallbacks.add(syncCallback);
    }

    /*
    Adds a listener to be notified once the offline data check has finished.
    */
    static void addSyncResultListener(ResultCallback3 syncCallback) {
        if (syncCallback == null)
            return;
        if (syncResultListeners == null) {
            syncResultListeners = new ArrayList<>();
        }

        // Just in case, always remove the current occurrence of the callback
        syncResultListeners.remove(syncCallback);

        // Add the callback
        syncResultListeners.add(syncCallback);
    }


    static void loadDataAsync(ResultCallback2 callback) {
        if (messagesProvider == null) {
            messagesProvider = new GatewayDataSource();
        }
        messagesProvider.getMIDataAsync((queryKey, error) -> {
            notifyResult(callback, queryKey, error);
        });
    }

    private static void notifyResult(ResultCallback2 callback, QueryKey queryKey, SdkError error) {
        if (callback != null) {
            callback.onResultReady(error);
        }
    }

    /*
    Should be called by sync objects.
    Supposedly the language and/or the API Key have been changed before calling this.
    This function needs to:
    1) Ask each sync object to retrieve data from QuadaRix' web server
    2) Store the data with the proper key in each object
    */
    private static void loadAllData(SdkError error) {
        // A failed solution load is recorded, but the remaining loaders still run.
        if (error != null) {
            syncErrors.add(error);
        }

        // There was a pending language to set, need to do this here
        // otherwise, latch count for below will fail if language is wrong
        if (pendingLanguage != null) {
            LanguageInfo l = getSolutionInfo();
            boolean available = false;

            if (l != null) {
                available = isLanguageAvailable(pendingLanguage);
            }

            // Fallback order: the pending language if the solution offers it, otherwise the
            // solution's default, otherwise "en" when no solution info is loaded.
            if (available) {
                setLanguageInternal(pendingLanguage);
            } else {
                if (l != null) {
                    setLanguageInternal(l.getDefaultLanguage());
                } else {
                    setLanguageInternal(LANGUAGE_CODE_EN);
                }
            }

            pendingLanguage = null;
        }

        // One count per loader started below: app config, venues, buildings, categories, locations
        // and graph. Each loader's callback ends in countDownLatchStep, so adding or removing a
        // loader means changing this count too.
        CountDownLatch latch = new CountDownLatch(6);

        // 2)
        // Adds the callback that will be called by each sync object
        // once the data has been retrieved and stored.
        // All callbacks below will do: latch.countDown();

        long appConfigStart = System.nanoTime();
        appConfigProvider.getMIDataAsync((data, callbackError) -> {
            onAppConfigLoaded(appConfigStart, stepError -> onAppConfigLatchStep(latch, stepError), data, callbackError);
        });

        long venuesStart = System.nanoTime();
        venueProvider.getMIDataAsync((data, callbackError) ->
                onVenuesLoaded(venuesStart, stepError -> onVenuesLatchStep(latch, stepError), data, callbackError));

        long buildingsStart = System.nanoTime();
        buildingProvider.getMIDataAsync((data, callbackError) ->
                onBuildingsLoaded(buildingsStart, stepError -> onBuildingsLatchStep(latch, stepError), data, callbackError));

        long categoriesStart = System.nanoTime();
        categoryProvider.getMIDataAsync((data, callbackError) ->
                onCategoriesLoaded(categoriesStart, stepError -> onCategoriesLatchStep(latch, stepError), data, callbackError));

        Context context = getApplicationContext();
        if ( context != null ) {
            long syncNanos = System.nanoTime();
            SearchQuery syncQuery = new SearchQuery.Builder()
                    .setOrderBy("no_order")
                    .setDataSync(true)
                    .build();

            // The default repository is created here only when no custom provider was set before
            // the sync.
            if (locationsProvider == null) {
                locationsProvider = new LocationsRepository();
            }
            locationsProvider.getLocationsAsync(syncQuery, (data, callbackError) ->
                    onLocationsLoaded(stepError -> onLocationsLatchStep(latch, stepError), data, callbackError));
        }

        long graphStart = System.nanoTime();
        graphProvider.getMIDataAsync((data, callbackError) -> {
            onGraphLoaded(graphStart, stepError -> onGraphLatchStep(latch, stepError), data, callbackError);
        });

        // Enter the latch
        LatchUtil.awaitLatch(latch);

        finishSync(syncErrors);
    }

    /**
     * Records the error before counting down. Actions before countDown happen-before the return
     * from await, so finishSync sees every error added here.
     */
    private static void countDownLatchStep(CountDownLatch latch, SdkError error) {
        if (error != null) {
            syncErrors.add(error);
        }
        latch.countDown();
    }

    private static void finishSync(List<SdkError> syncErrors) {
        /*
        State and flags
         */
        Context context = getApplicationContext();

        if (context != null) {
            // Written true once every loader has reported, whatever errors they returned.
            // synchronizeContent wrote false at the start, so a sync that never gets here leaves
            // it false.
            SettingsPrefs.saveLastSyncOk(context, true);
        }

        // 3 - Notify sync callback(s)
        SdkError lastError = null;
        // All loader errors are folded into one SdkError with code 1000 that holds the list.
        // Callbacks get null when no loader failed.
        if (!syncErrors.isEmpty()) {
            lastError = new SdkError(1000, syncErrors);
        }

        // Callbacks run before the state becomes STATE_READY. While they run,
        // isSynchronizingContent() is still true, so setLanguage, setAPIKey and synchronizeContent
        // refuse calls made from inside a callback. The list is cleared afterwards, so each
        // callback is told once.
        if (syncCallbacks != null) {
            for (SyncListener callback : syncCallbacks) {
                if (callback != null) {
                    callback.onSyncReady(lastError);
                }
            }
            syncCallbacks.clear();
        }

        // 4 - Signal QuadaRix is ready to be used!
        setState(STATE_READY);
    }

    /**
     * Enabling removes each listener before adding it, so repeated calls register it only once
     * with the provider. Does nothing without a provider or listeners.
     */
    private static void setPositionListenersEnabled(boolean enabled) {
        if (positionProvider != null && positionListeners != null) {
            if (enabled) {
                for (PositionListener positionListener : positionListeners) {
                    positionProvider.removeOnPositionUpdateListener(positionListener);
                    positionProvider.addOnPositionUpdateListener(positionListener);
                }
            } else {
                for (PositionListener positionListener : positionListeners) {
                    positionProvider.removeOnPositionUpdateListener(positionListener);
                }
            }
        }
    }

    /**
     * Shared pattern of the loader callbacks. After termination the result is dropped and the
     * callback is not called. On error nothing is stored and the error is passed on. Null data
     * keeps the cached entry for the current key, or takes the provider's current value if nothing
     * is cached. Locations are keyed by API key and language.
     */
    private static void onLocationsLoaded(ResultCallback2 callback, List data, SdkError error) {
        if (terminated) {
            return;
        }

        if ( error == null ) {
            if (terminated) {
                return;
            }

            String key = resolveCurrentDataKey();
            if (data != null) {
                locationsByKey.put(key, data);
            } else {
                List<MapLocation> locations = locationsByKey.get(key);
                if (locations == null) {
                    locations = locationsProvider.getLocations();
                    if (locations != null) {
                        locationsByKey.put(key, locations);
                    }
                }
            }
        }

        callback.onResultReady(error);
    }

    /**
     * Graphs are keyed by the API key alone.
     */
    private static void onGraphLoaded(long start, ResultCallback2 callback, RoutingGraphs data, SdkError error) {
        if (terminated) {
            return;
        }

        if (error == null) {
            RoutingGraphs graphData = null;

            String key = resolveDataKeyNoLang();

            if (data == null || data.graphs == null) {
                graphData = graphsByKey.get(key);

                // If no data, fall back to the provider's current data
                if (graphData == null) {
                    graphData = graphProvider.get();
                    if (graphData != null) {
                        graphsByKey.put(key, graphData);
                    }
                }
            } else {
                graphsByKey.put(key, data);
            }

            // needsLoading is true only when no data arrived. In that case the fallback graph goes
            // to DirectionsService only if it holds none yet, so a graph already in use is not
            // replaced by a cached one.
            boolean needsLoading = (data == null || data.graphs == null);
            graphData = needsLoading ? graphData : data;

            // New data is always set, otherwise only when no graph has been set yet
            if (!needsLoading || !DirectionsService.hasGraphData()) {
                if (graphData != null) {
                    DirectionsService.setGraphData(graphData);
                } else {
                    if (Logger.isDebugMode()) {
                        Logger.Assert(false, "loadGraphData() --> No graph to be set");
                    }
                }
            }
        }

        callback.onResultReady(error);
    }

    /**
     * Same pattern as onLocationsLoaded. A collection whose getCollection() is null counts as no
     * data.
     */
    private static void onBuildingsLoaded(long start, ResultCallback2 callback,
                                          BuildingCollection data, SdkError error) {
        if (terminated) {
            return;
        }

        if ( error == null ) {
            String key = resolveCurrentDataKey();
            if (data != null && data.getCollection() != null) {
                buildingsByKey.put(key, data);
            } else {
                BuildingCollection buildings = buildingsByKey.get(key);
                if (buildings == null) {
                    buildings = buildingProvider.get();
                    if (buildings != null) {
                        buildingsByKey.put(key, buildings);
                    }
                }
            }
        }

        callback.onResultReady(error);
    }

    /**
     * Same pattern as onLocationsLoaded, keyed by API key and language.
     */
    private static void onVenuesLoaded(long start, ResultCallback2 callback,
                                       VenueManager data, SdkError error) {
        if (terminated) {
            return;
        }

        if ( error == null ) {
            String key = resolveCurrentDataKey();
            if (data != null) {
                venuesByKey.put(key, data);
            } else {
                VenueManager venues = venuesByKey.get(key);
                if (venues == null) {
                    venues = venueProvider.get();
                    if (venues != null) {
                        venuesByKey.put(key, venues);
                    }
                }
            }
        }

        callback.onResultReady(error);
    }

    /**
     * Same pattern as onLocationsLoaded, keyed by API key and language.
     */
    private static void onCategoriesLoaded(long start, ResultCallback2 callback,
                                           CategoryList data, SdkError error) {
        if (terminated) {
            return;
        }

        if ( error == null ) {
            String key = resolveCurrentDataKey();
            if ( data != null ) {
                categoriesByKey.put(key, data);
            } else {
                CategoryList categories = categoriesByKey.get(key);
                if ( categories == null ) {
                    categories = categoryProvider.get();
                    if ( categories != null ) {
                        categoriesByKey.put(key, categories);
                    }
                }
            }
        }

        callback.onResultReady(error);
    }

    /**
     * Same pattern as onLocationsLoaded, keyed by API key and language.
     */
    private static void onAppConfigLoaded(long start, ResultCallback2 callback,
                                          AppConfig data, SdkError error) {
        if (terminated) {
            return;
        }

        if ( error == null ) {
            String key = resolveCurrentDataKey();
            if ( data != null ) {
                appConfigsByKey.put(key, data);
            } else {
                AppConfig appConfig = appConfigsByKey.get(key);
                if ( appConfig == null ) {
                    appConfig = appConfigProvider.get();
                    if ( appConfig != null ) {
                        appConfigsByKey.put(key, appConfig);
                    }
                }
            }
        }

        callback.onResultReady(error);
    }


    /**
     * Same pattern as onLocationsLoaded, but keyed by the API key alone, since solution info is
     * shared by all languages.
     */
    private static void onSolutionLoaded(long start, ResultCallback2 callback,
                                         SolutionInfo2 data, SdkError error) {
        if (terminated) {
            return;
        }

        if ( error == null ) {
            String key = resolveDataKeyNoLang();
            if ( data != null ) {
                solutionsByKey.put(key, data);
            } else {
                SolutionInfo2 solutionData = solutionsByKey.get(key);
                if ( solutionData == null ) {
                    solutionData = solutionProvider.get();
                    if ( solutionData != null ) {
                        solutionsByKey.put(key, solutionData);
                    }
                }
            }
        } else {
            Logger.isDebugMode();
        }

        callback.onResultReady(error);
    }

    /**
     * Unlike onSolutionLoaded, readyCallback also runs on error, so an initial language is still
     * chosen (from the OS locale) when the solution fails to load. Only termination skips it.
     */
    private static void onSolutionReady(long start, ReadyCallback readyCallback,
                                        SolutionInfo2 data, SdkError error) {
        if (terminated) {
            return;
        }

        if (error == null) {
            String key = resolveDataKeyNoLang();
            if (data != null) {
                solutionsByKey.put(key, data);
            } else {
                SolutionInfo2 solutionData = solutionsByKey.get(key);
                if ( solutionData == null ) {
                    solutionData = solutionProvider.get();
                    if ( solutionData != null ) {
                        solutionsByKey.put(key, solutionData);
                    }
                }
            }
        }

        readyCallback.onIsReady();
    }

    /*
    Sets the initial language, from the solution info or else from the current OS settings
    */
    private static void initLocaleFromContext(final Context context) {
        // The fields are cleared first. With solution info, the solution's default language is
        // applied directly. Without it, the OS language is applied and also kept as
        // pendingLanguage, so loadAllData checks it against the solution's languages once they
        // arrive.
        language = null;
        locale = null;
        pendingLanguage = null;

        // This local shadows the static field; setLanguageInternal writes the field.
        String language = null;
        LanguageInfo solutionInfo = getSolutionInfo();
        if (solutionInfo != null) {
            language = solutionInfo.getDefaultLanguage();
            pendingLanguage = null;
        } else {
            Resources res = context.getResources();
            // Configuration.getLocales() exists from API 24; older versions read the single
            // Configuration.locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale l = res.getConfiguration().getLocales().get(0);
                language = l.getLanguage();
                pendingLanguage = language;
            } else {
                Locale l = res.getConfiguration().locale;
                language = l.getLanguage();
                pendingLanguage = language;
            }
        }

        // if language is null then we use fall back language instead of crashing at setLanguageInternal(language) + apply locale
        if (language == null) {
            language = getDefaultLanguageFallback();
            pendingLanguage = getDefaultLanguageFallback();
        }
        setLanguageInternal(language);
    }

    // Fallback language if solution object is null and also OS's language set is null likewise.
    static String getDefaultLanguageFallback() {
        return LANGUAGE_CODE_EN;
    }

    interface ReadyCallback {
        void onIsReady();
    }
}
