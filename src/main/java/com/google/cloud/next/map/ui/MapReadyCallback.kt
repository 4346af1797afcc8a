/*
 * Adapts a lambda to the Google Maps OnMapReadyCallback, calling it with the GoogleMap once the
 * map reports ready.
 */
package com.google.cloud.next.map.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

internal class MapReadyCallback(private val callback: (GoogleMap) -> Unit) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        callback(map)
    }
}
