/*
 * Callback for the end of a sync, reporting its outcome as an SdkError argument.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

public interface SyncListener {
    void onSyncReady(SdkError error);
}
