/*
 * RxJava mapping function turning a MapData into its bounds, converted through toLatLngBounds.
 */
package com.google.cloud.next.map.ui

import com.google.android.gms.maps.model.LatLngBounds
import com.google.cloud.next.di.map.MapData
import io.reactivex.functions.Function

internal object BoundsExtractor : Function<MapData, LatLngBounds> {
    override fun apply(it: MapData) = it.bounds.toLatLngBounds()
}
