/*
 * Tracks which offline data is bundled in the app's assets for the current solution, and keeps the
 * offline data timestamp. loadSolutionInfo reads a "solution" file through FileCache to get the
 * solution id, probes the assets for sync timestamp, graph and tiles files, and blanks the stored
 * timestamps in shared preferences; the availability checks then combine these flags. The
 * timestamp is read lazily from preferences or from the sync timestamp file. checkOfflineData asks
 * TilesUpdater for updates, then stores the new timestamp or falls back to the previous one. All
 * state is static and shared across the process.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.quadarix.mapssdk.error.SdkError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

final class OfflineModeHelper {
    static final String LOG_TAG = "e6";
    /**
     * Asset folder prefix; files are looked up as this prefix plus solutionId plus a suffix such
     * as "_graph".
     */
    static final String OFFLINE_DATA_DIR = "mpofflinedata" + File.separator;

    /**
     * Every availability check below requires this flag; loadSolutionInfo sets it when the sync
     * timestamp asset opens.
     */
    static boolean hasSyncData = false;
    static boolean hasGraphData = false;
    static boolean hasTilesData = false;
    static boolean locationsEnabled = false;
    /**
     * Toggled by setEnabled; none of the availability checks read it.
     */
    static boolean enabled = true;
    static boolean forceOffline = false;


    /**
     * Empty means not loaded yet, and getTimestamp then reads it lazily.
     */
    static String timestamp = "";
    static String solutionId = "";
    static List<ResultCallback3> pendingCallbacks = new ArrayList<>();

    /**
     * Clears the cached timestamp and pending callbacks after reinitialising TilesUpdater; the
     * availability flags and solutionId are left as they are.
     */
    static void reset() {
        TilesUpdater.initialize();
        timestamp = "";
        if (pendingCallbacks == null)
            return;
        pendingCallbacks.clear();
        pendingCallbacks = null;
    }

    static boolean isSyncDataAvailable() {
        return hasSyncData;
    }

    /**
     * Decodes JSON into TimestampHolder and formats its timestamp field with HttpDateUtils; empty
     * input returns null.
     */
    private static String parseTimestampJson(String json) {

        if (EmptinessUtils.isEmpty(json)) return null;

        Gson gson = new GsonBuilder().create();

        TimestampHolder th = gson.fromJson(json, new TypeToken<TimestampHolder>() {
        }.getType());

        return HttpDateUtils.formatDate(th.timestamp);
    }

    static boolean isTilesAvailable() {
        return hasSyncData && hasTilesData;
    }

    static boolean isLocationsAvailable() {
        return hasSyncData && locationsEnabled;
    }

    static boolean isEnabled() {
        return enabled;
    }

    /**
     * Lazy: only when sync data exists and no value is cached does it go to preferences, and that
     * read can in turn fall back to the sync file.
     */
    static String getTimestamp() {

        if (hasSyncData && TextUtils.isEmpty(timestamp)) {
            timestamp = readTimestampFromPrefs();
        }

        return timestamp;
    }

    static String readTimestampFromPrefs() {
        Context context = SdkController.getApplicationContext();

        if (context == null)
            return "";

        String key = "MIOfflineDataTimestamp";

        SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);

        // Preferences come first; only an empty stored value with sync data present triggers
        // reading the file, and a non-empty parsed value is written back so later calls skip the
        // file.
        String timestamp = preferences.getString(key, "");

        if (TextUtils.isEmpty(timestamp) && hasSyncData) {

            byte[] fileBuffer = readSyncTimestampBytes();

            if (fileBuffer != null) {
                timestamp = parseTimestampJson(new String(fileBuffer));
                saveTimestampToPrefs(timestamp);
            }

            if (Logger.isDebugMode() && TextUtils.isEmpty(timestamp)) {
                Logger.Assert(false, "OfflineModeHelper.getTimestamp() - ERROR: CANNOT FIND TIMESTAMP FILE OF ITS CONTENTS CAN'T BE PARSED!!!!");
            }
        }
        return timestamp;
    }

    static String getSolutionId() {
        return solutionId;
    }

    private static byte[] readSyncTimestampBytes() {

        Context context = SdkController.getApplicationContext();
        if (context == null)
            return null;

        // The file name is the API key plus "_sync_timestamp", the same suffix loadSolutionInfo
        // probes in the assets.
        String filename = SdkController.getApiKeyInternal() + "_sync_timestamp";

        FileCache fc = new FileCache(context);

        if (fc.fileExists(filename,true)) {
            return fc.readFile(filename,true);
        }

        return null;
    }

    /**
     * Keeps one level of history: the current value moves to the "Prev" key before being
     * overwritten, and finishTimestampCheck uses it to roll back. Null or empty input changes
     * nothing.
     */
    private static void saveTimestampToPrefs(String tStamp) {
        Context context = SdkController.getApplicationContext();
        if (context == null || TextUtils.isEmpty(tStamp))
            return;

        String key = "MIOfflineDataTimestamp";
        SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        String prevTimestamp = preferences.getString(key, "");
        if (!TextUtils.isEmpty(prevTimestamp)) {
            editor.putString(key + "Prev", prevTimestamp);
        }

        editor.putString(key, tStamp);
        editor.apply();
    }


    static void setEnabled(boolean enabled) {
        OfflineModeHelper.enabled = enabled;
    }

    /**
     * A non-null result wins and is stored. Otherwise errors 2001, 2002, 2004, 2005 and 2006
     * restore the previous timestamp, and other errors leave it as it was; the callback runs in
     * every case.
     */
    private static void finishTimestampCheck(ResultCallback3 callback, String result, SdkError sdkError) {
        if (result != null) {
            timestamp = result;
            saveTimestampToPrefs(timestamp);
        } else if (sdkError != null) {
            // On these errors fall back to the previously stored timestamp
            switch (sdkError.code) {
                case 2001:
                case 2002:
                case 2004:
                case 2005:
                case 2006:
                    Context context = SdkController.getApplicationContext();
                    if (context == null)
                        timestamp = "";
                    else {
                        String key = "MIOfflineDataTimestamp";
                        SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
                        // Restoring goes through saveTimestampToPrefs, so the two keys swap: with
                        // current A and Prev B, the timestamp becomes B and Prev becomes A. An
                        // empty Prev is not written back.
                        timestamp = preferences.getString(key + "Prev", "");
                        saveTimestampToPrefs(timestamp);
                    }
                    break;
                default:
                    break;
            }
        }

        if (callback != null)
            callback.onResult();
    }

    static boolean isGraphAvailable() {
        return hasSyncData && hasGraphData;
    }

    static void loadSolutionInfo(String apiKey) {
        // Reset first, so a missing or unreadable solution file leaves the id empty and the asset
        // probes are skipped.
        solutionId = "";
        Context context = SdkController.getApplicationContext();

        if (context == null)
            return;

        SolutionInfo si = null;

        FileCache fc = new FileCache(context, "");
        String filename = "solution";
        if (fc.fileExists(filename,true)) {
            byte[] fileBuffer = fc.readFile(filename,true);

            if (!EmptinessUtils.isEmpty(fileBuffer)) {
                Gson gson = new GsonBuilder().create();
                // solutionId comes from the file's "api_key" field.
                si = gson.fromJson(new String(fileBuffer), new SolutionTypeToken().getType());
                if (si != null)
                    solutionId = si.apiKey;
            }
        }

        // Each probe only checks that the asset opens, closing the stream at once, and an
        // IOException clears the flag. When solutionId is empty, the flags keep whatever values
        // they had before.
        if (!TextUtils.isEmpty(solutionId)) {
            AssetManager am = context.getAssets();

            InputStream is = null;

            String filePath = OFFLINE_DATA_DIR + solutionId;

            try {
                is = am.open(filePath + "_sync_timestamp");
                hasSyncData = true;
                is.close();
            } catch (IOException e) {
                hasSyncData = false;
            }

            try {
                is = am.open(filePath + "_graph");
                hasGraphData = true;
                is.close();
            } catch (IOException e) {
                hasGraphData = false;
            }

            try {
                is = am.open(filePath + "_tiles");
                hasTilesData = true;
                is.close();
            } catch (IOException e) {
                hasTilesData = false;
            }
            if (si != null) {
                locationsEnabled = si.offlineLocationsEnabled;
            }

        }

        // Debug-only check that the given key matches the bundled solution id, ignoring case.
        if (!TextUtils.isEmpty(solutionId) && Logger.isDebugMode()) {
            Logger.Assert(apiKey.equalsIgnoreCase(solutionId),
                    "QuadaRix was initialised with an API Key / Content Key that does not correspond to the bundled offline data");
        }

        // Both stored timestamps are blanked on every call that has a context, so a later
        // readTimestampFromPrefs falls back to the sync file.
        context = SdkController.getApplicationContext();
        if (context != null) {
            String key = "MIOfflineDataTimestamp";
            SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, "");
            editor.apply();
        }
        context = SdkController.getApplicationContext();
        if (context != null) {
            String key = "MIOfflineDataTimestampPrev";
            SharedPreferences preferences = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, "");
            editor.apply();
        }

    }

    /**
     * Only with sync and tiles data does it reload the timestamp and ask TilesUpdater for updates,
     * finishing in finishTimestampCheck; otherwise the callback fires straight away.
     */
    static void checkOfflineData(ResultCallback3 callback) {
        if (hasSyncData && isTilesAvailable()) {
            timestamp = readTimestampFromPrefs();
            TilesUpdater.checkForUpdates((String result, SdkError sdkError) ->
                    finishTimestampCheck(callback, result, sdkError));
        } else if (callback != null)
            callback.onResult();
    }

    /**
     * Gson model of the "solution" file read by loadSolutionInfo.
     */
    final class SolutionInfo {
        @SerializedName("api_key")
        String apiKey;
        @SerializedName("offlineLocationsEnabled")
        boolean offlineLocationsEnabled;
    }
}
