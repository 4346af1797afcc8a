/*
 * Couples a CameraSource to a SurfaceView child. The camera starts only once a start has been
 * asked for and the surface exists, so start, surfaceCreated and onLayout each call startIfReady,
 * and whichever finds both flags set starts the camera once. After starting, it passes the upright
 * image size to the overlay and clears old graphics.
 */
package com.google.cloud.next.ui.connect.scancode

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import timber.log.Timber
import java.io.IOException

/**
 * Shows the preview of a [CameraSource] on a surface filling this view. The camera starts once the
 * surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay? = null

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }

    /**
     * Starts [cameraSource] on this preview, now or as soon as the surface exists. The overlay is
     * told the size of the camera image.
     *
     * @throws IOException if the camera cannot be started
     */
    @Throws(IOException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay?) {
        this.overlay = overlay
        this.cameraSource = cameraSource
        startRequested = true
        // Called from here, a failure to start reaches the caller; from onLayout and
        // surfaceCreated it is only logged.
        startIfReady()
    }

    /** Stops the camera; [start] starts it again. */
    fun stop() {
        // cameraSource is kept, but startRequested is not set again, so the camera restarts only
        // on the next start call.
        cameraSource?.stop()
    }

    /** Stops the camera and forgets it. */
    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        val source = cameraSource ?: return
        if (startRequested && surfaceAvailable) {
            // Cleared first, so a camera that fails to open is not retried on every layout.
            startRequested = false
            source.start(surfaceView.holder)
            source.previewSize?.let { size ->
                val quarterTurn = source.rotation == FirebaseVisionImageMetadata.ROTATION_90 ||
                        source.rotation == FirebaseVisionImageMetadata.ROTATION_270
                // The overlay works in the coordinates of the upright image.
                if (quarterTurn) {
                    // Example: a 1280x720 preview with rotation ROTATION_90 tells the overlay 720
                    // wide by 1280 high.
                    overlay?.setCameraInfo(size.height, size.width, android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
                } else {
                    overlay?.setCameraInfo(size.width, size.height, android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)
                }
                // Drops the graphics drawn for earlier frames.
                overlay?.clear()
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            // Each child is laid out over the whole of this view, from its own origin.
            getChildAt(i).layout(0, 0, right - left, bottom - top)
        }
        try {
            // Layout can come after the surface becomes ready, so a pending start is tried again
            // here.
            startIfReady()
        } catch (e: IOException) {
            Timber.e(e, "Could not start camera source.")
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Timber.e(e, "Could not start camera source.")
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // This only marks the surface as gone; the camera keeps running until stop or release
            // is called.
            surfaceAvailable = false
        }
    }
}
