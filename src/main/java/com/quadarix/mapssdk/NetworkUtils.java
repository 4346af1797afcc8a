package com.quadarix.mapssdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This is a class holding static utility functions for retrieving internet data
 */
public class NetworkUtils {

    /**
     * Uses UrlReader's simple name, so log lines from here carry that tag.
     */
    static final String TAG = UrlReader.class.getSimpleName();

    /**
     * Provides information on the availability of an internet connection
     * @return True if an internet connection is available, else False
     */
    public static boolean isOnline() {
        // When OfflineModeHelper.isEnabled() returns false, reports offline without checking the
        // network.
        if (!OfflineModeHelper.isEnabled()) {
            if (Logger.isDebugMode())
                Logger.Log(TAG, "\nURLLOADER.isOnline(): online check invoked but denied because QuadaRix.sIsAllowedToDownloadData is set to FALSE\n");
            return false;
        }
        boolean status = false;

        try {
            Context applicationContext = SdkController.getApplicationContext();
            // No application context, no connectivity service or no active network all count as
            // offline.
            if (applicationContext != null) {
                ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        // A connection still being set up counts as online.
                        status = activeNetwork.isConnectedOrConnecting();
                    }
                }
            }
        } catch (Exception e) {
            // a failed check is reported as offline
        }

        return status;
    }
}
