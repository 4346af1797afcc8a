/*
 * Callback interface that delivers an array of id strings together with an SdkError.
 */
package com.quadarix.mapssdk;

import com.quadarix.mapssdk.error.SdkError;

interface ContainsResultListener {

    void onContainsResult( String[] ids, SdkError error );
}
