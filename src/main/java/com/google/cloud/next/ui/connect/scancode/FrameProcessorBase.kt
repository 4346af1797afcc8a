/*
 * Turns each NV21 frame into a FirebaseVisionImage with its size and rotation, runs the subclass's
 * detectInImage on it, and routes the Task outcome to onSuccess or onFailure. An atomic flag lets
 * only one frame be in flight. The flag is set when a frame is accepted and cleared on every exit
 * path, including bad metadata; a missed reset would stall all later frames.
 */
package com.google.cloud.next.ui.connect.scancode

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the processors that run a detector over camera frames. One frame is processed at a
 * time: frames that arrive while a detection runs are dropped.
 *
 * @param T the detector's result for one frame
 */
abstract class FrameProcessorBase<T> {

    private val processing = AtomicBoolean(false)

    /**
     * Processes one NV21 camera frame: the detector reads it, then [onSuccess] or [onFailure]
     * reports the result with the upright frame as a bitmap.
     */
    fun process(data: ByteBuffer, frameMetadata: FrameMetadata, graphicOverlay: GraphicOverlay) {
        // compareAndSet lets exactly one caller through; the others return at once and their
        // frames are lost.
        if (!processing.compareAndSet(false, true)) return
        val image = try {
            FirebaseVisionImage.fromByteBuffer(data, FirebaseVisionImageMetadata.Builder()
                .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                .setWidth(frameMetadata.width)
                .setHeight(frameMetadata.height)
                .setRotation(frameMetadata.rotation)
                .build())
        } catch (e: IllegalArgumentException) {
            processing.set(false)
            onFailure(e)
            return
        }
        // The bitmap is taken before detection, on the calling thread, and handed to onSuccess
        // with the results.
        detect(image, image.bitmap, frameMetadata, graphicOverlay)
    }

    private fun detect(
        image: FirebaseVisionImage,
        originalCameraImage: Bitmap?,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    ) {
        // Task listeners added without an executor run on the main thread. The flag is cleared
        // before each callback, so a new frame may start while onSuccess runs.
        detectInImage(image)
            .addOnSuccessListener { results ->
                processing.set(false)
                onSuccess(originalCameraImage, results, frameMetadata, graphicOverlay)
            }
            .addOnFailureListener { e ->
                processing.set(false)
                onFailure(e)
            }
    }

    /** Stops the processor and frees its detector. */
    abstract fun stop()

    protected abstract fun detectInImage(image: FirebaseVisionImage): Task<T>

    protected abstract fun onSuccess(
        originalCameraImage: Bitmap?,
        results: T,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    )

    protected abstract fun onFailure(e: Exception)
}
