package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

/**
 * An interface for receiving a callback when an operation is finished.
 **/
public interface ResultCallback2 {
    /**
     * This method gets called when the operation has finished.
     *
     * @param error the resulting error status
     */
    void onResultReady(SdkError error);
}
