/*
 * RxJava mapping function returning a configuration's map data, which may be null.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.di.map.MapData
import io.reactivex.functions.Function

internal object MapExtractor : Function<MapConfiguration, MapData?> {
    override fun apply(it: MapConfiguration) = it.map
}
