/*
 * Callback receiving asynchronously loaded data of type T, or an SdkError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

public interface DataReadyListener<T> {

    void onMIDataReady(T data, SdkError error);

}
