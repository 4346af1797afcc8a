/*
 * Firestore-mapped map bounds, default camera position and solution id, each defaulted so a
 * missing field still deserializes.
 */
package com.google.cloud.next.di.map

import com.google.firebase.firestore.PropertyName

data class MapData(
    @PropertyName("bounds") val bounds: Bounds = Bounds(),
    @PropertyName("default_camera_position") val default_camera_position: CameraPositionData = CameraPositionData(),
    @PropertyName("solution_id") val solution_id: String = ""
)
