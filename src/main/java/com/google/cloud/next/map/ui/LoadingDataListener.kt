package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.error.SdkError

/**
 * Adapts a lambda to the SDK's LoadingDataListener; the error, possibly null, is forwarded unchanged.
 */
class LoadingDataListener(private val callback: (SdkError?) -> Unit) : com.quadarix.mapssdk.LoadingDataListener {
    override fun onLoadingDataReady(error: SdkError?) = callback(error)
}
