/*
 * Pulls the nullable map data out of a map configuration as an RxJava Function.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.di.map.MapData
import io.reactivex.functions.Function

internal object MapSourceExtractor : Function<MapConfiguration, MapData?> {
    override fun apply(it: MapConfiguration) = it.map
}
