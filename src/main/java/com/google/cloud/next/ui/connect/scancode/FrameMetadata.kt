package com.google.cloud.next.ui.connect.scancode

/**
 * Size, rotation and camera facing of one camera frame, as handed to a [FrameProcessorBase].
 *
 * @param rotation clockwise quarter turns that make the frame upright (FirebaseVisionImageMetadata
 * ROTATION_* values)
 * @param cameraFacing android.hardware.Camera.CameraInfo.CAMERA_FACING_* of the camera
 */
data class FrameMetadata(
    val width: Int,
    val height: Int,
    val rotation: Int,
    val cameraFacing: Int
)
