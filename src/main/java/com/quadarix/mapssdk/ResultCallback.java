package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

import java.util.HashMap;

/**
 * Receives a map of results by key, or an error.
 */
public interface ResultCallback {

    /**
     * Receives the results keyed by string; error describes a failed request.
     */
    void onResult(HashMap<String, BitmapResult> result, SdkError error);
}
