/*
 * Opens the first back camera with NV21 preview, continuous focus where supported, and a display
 * orientation matched to the screen. Each preview frame is paired with a FrameMetadata and passed
 * to the current processor on a single worker thread, which keeps the work off the camera
 * callback. start, stop and release share the camera, executor and processor under the object's
 * lock, and start does nothing while a camera is open.
 */
package com.google.cloud.next.ui.connect.scancode

import android.app.Activity
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The back camera, showing its preview on a surface and handing each preview frame to the frame
 * processor set with [setMachineLearningFrameProcessor].
 */
@Suppress("DEPRECATION")
class CameraSource(
    private val activity: Activity,
    private val graphicOverlay: GraphicOverlay?
) {

    private val facing = Camera.CameraInfo.CAMERA_FACING_BACK
    private var camera: Camera? = null
    /**
     * The preview callback reads this without the lock, so a processor set later takes effect from
     * the next frame.
     */
    private var frameProcessor: FrameProcessorBase<*>? = null
    private var executor: ExecutorService? = null

    /** Size of the preview frames, once the camera is started. */
    var previewSize: Camera.Size? = null
        private set

    /** Clockwise quarter turns that make a frame upright, once the camera is started. */
    var rotation: Int = FirebaseVisionImageMetadata.ROTATION_0
        private set

    /** The processor that receives the frames; replaces the previous one, which is stopped. */
    @Synchronized
    fun setMachineLearningFrameProcessor(processor: FrameProcessorBase<*>) {
        frameProcessor?.stop()
        frameProcessor = processor
    }

    /**
     * Opens the camera and starts its preview on [surfaceHolder].
     *
     * @throws IOException if the camera cannot be opened or cannot show on the surface
     */
    @Synchronized
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        // A second start while a camera is open keeps the current camera and surface; call stop
        // first to move to a new surface.
        if (camera != null) return this
        val cameraId = findCamera() ?: throw IOException("No back camera found")
        // Camera.open can throw a RuntimeException or return null, and both become an IOException.
        val openedCamera = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            throw IOException("Could not open camera", e)
        } ?: throw IOException("Could not open camera")

        val parameters = openedCamera.parameters
        parameters.previewFormat = ImageFormat.NV21
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        openedCamera.parameters = parameters
        // Read back after the parameters are applied, so previewSize is the size the camera
        // actually delivers.
        val size = openedCamera.parameters.previewSize
        previewSize = size

        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val displayDegrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Adding 360 keeps the difference non-negative: a sensor at 90 degrees on a display at 0
        // gives 90, one quarter turn, and on a display at 270 gives (90 - 270 + 360) % 360 = 180,
        // two turns.
        val degrees = (info.orientation - displayDegrees + 360) % 360
        rotation = degrees / 90
        openedCamera.setDisplayOrientation(degrees)

        val frameExecutor = Executors.newSingleThreadExecutor()
        executor = frameExecutor
        openedCamera.setPreviewCallback { data, _ ->
            val processor = frameProcessor
            val overlay = graphicOverlay
            if (data != null && size != null && processor != null && overlay != null) {
                val metadata = FrameMetadata(size.width, size.height, rotation, facing)
                // ByteBuffer.wrap shares the frame array rather than copying it.
                frameExecutor.execute { processor.process(ByteBuffer.wrap(data), metadata, overlay) }
            }
        }
        // On failure the camera is released, the executor is shut down and camera stays null, so a
        // later start opens afresh.
        try {
            openedCamera.setPreviewDisplay(surfaceHolder)
            openedCamera.startPreview()
        } catch (e: Exception) {
            openedCamera.setPreviewCallback(null)
            openedCamera.release()
            frameExecutor.shutdown()
            executor = null
            throw e
        }
        camera = openedCamera
        return this
    }

    /** Stops the preview and closes the camera; [start] opens it again. */
    @Synchronized
    fun stop() {
        executor?.shutdown()
        executor = null
        camera?.let {
            it.setPreviewCallback(null)
            it.stopPreview()
            try {
                it.setPreviewDisplay(null)
            } catch (e: IOException) {
                // The camera is released below anyway.
            }
            it.release()
        }
        camera = null
    }

    /** Stops the camera and the frame processor for good. */
    @Synchronized
    fun release() {
        stop()
        // After release no frames are processed until a new processor is set and the camera is
        // started again.
        frameProcessor?.stop()
        frameProcessor = null
    }

    private fun findCamera(): Int? {
        val info = Camera.CameraInfo()
        // Returns the lowest id whose facing matches; a device with only a front camera gets null,
        // which makes start throw.
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == facing) return id
        }
        return null
    }
}
