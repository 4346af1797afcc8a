/*
 * RxJava mapping function turning a MapData into its default camera position, converted through
 * toCameraPosition.
 */
package com.google.cloud.next.map.ui

import com.google.android.gms.maps.model.CameraPosition
import com.google.cloud.next.di.map.MapData
import io.reactivex.functions.Function

internal object DefaultCameraExtractor : Function<MapData, CameraPosition> {
    override fun apply(it: MapData) = it.default_camera_position.toCameraPosition()
}
