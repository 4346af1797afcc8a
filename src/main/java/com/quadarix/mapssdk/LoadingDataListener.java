package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

/**
 * Callback that allows you to get notified when data has finished loading
 *
 */
public interface LoadingDataListener
{
    /**
    Get callback when data processing has finished.
     @param loadingError result object for loadingError.
    */
    void onLoadingDataReady(SdkError loadingError);
}
