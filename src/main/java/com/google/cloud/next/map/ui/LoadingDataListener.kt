package com.google.cloud.next.map.ui

import com.quadarix.mapssdk.error.b_2
import com.quadarix.mapssdk.z3

/**
 * Adapts a lambda to z3; the error, possibly null, is forwarded unchanged.
 */
class LoadingDataListener(private val callback: (b_2?) -> Unit) : z3 {
    override fun onLoadingDataReady(error: b_2?) = callback(error)
}
