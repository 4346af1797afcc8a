/*
 * Handles the reply to the full location sync started by loadData, refreshing the loader's static
 * cache and delivering the cached list through deliverResult. A 403 marks the API key invalid;
 * other failures fall back to the offline file when one exists and was not already used, otherwise
 * they report error 1013.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

import java.util.List;

final class MPLocationsAsyncLoader$SyncResultCallback extends UrlReader
{
    final MPLocationsAsyncLoader owner;

    MPLocationsAsyncLoader$SyncResultCallback(MPLocationsAsyncLoader loader)
    {
        owner = loader;
    }

    @Override
    public final void onResult(String result, int responseCode)
    {
        List<MapLocation> locations = null;
        SdkError error = null;

        if (responseCode == 200)
        {
            locations = owner.parseStringResult(result);
            if (locations != null)
            {
                owner.save(result);
                owner.save(locations);
            }
            // On a 200 reply the delivered list is read back from the cache, so a body that fails
            // to parse still delivers whatever was cached for the current data key, with no error.
            locations = owner.get();
        }
        else
        {
            if (responseCode == 403)
            {
                SdkController.notifyApiKeyInvalid();
                error = new SdkError(100, responseCode);
            }
            else if (!owner.offlineAvailable)
            {
                error = new SdkError(1013, responseCode);
            }
            else if (!owner.mDataLoadedFromFile)
            {
                owner.save(owner.load());
                locations = owner.get();
            }
        }

        owner.deliverResult(locations, error);
    }
}
