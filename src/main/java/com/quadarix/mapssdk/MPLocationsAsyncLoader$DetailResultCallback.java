/*
 * Turns the server reply to a locations query started by MPLocationsAsyncLoader into a result for
 * the loader's pending callback, delivered through deliverResult. A 200 body is parsed, cut to
 * locations active now and mapped to cached instances; a 403 marks the API key invalid with error
 * 100, and other statuses give error 1017.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

import java.util.List;

final class MPLocationsAsyncLoader$DetailResultCallback extends UrlReader
{
    final MPLocationsAsyncLoader owner;

    MPLocationsAsyncLoader$DetailResultCallback(MPLocationsAsyncLoader loader)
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
                locations = MPLocationsAsyncLoader.filterActive(locations);
                // Locations whose id is not in the current data key's cache are dropped, and the
                // ones kept are the cached objects, not the freshly parsed ones.
                locations = MPLocationsAsyncLoader.resolveCached(locations);

                if (locations == null)
                {
                    responseCode = 204;
                }
            }

            if (responseCode != 200)
            {
                error = new SdkError(1017, responseCode);
            }
        }
        else
        {
            if (responseCode == 403)
            {
                SdkController.notifyApiKeyInvalid();
                error = new SdkError(100, responseCode);
            }
            else
            {
                error = new SdkError(1017, responseCode);
            }
        }

        owner.deliverResult(locations, error);
    }
}
