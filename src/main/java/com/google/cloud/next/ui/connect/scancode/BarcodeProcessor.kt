/*
 * Runs QR-only barcode detection on camera frames through the FrameProcessorBase overrides, and
 * turns each result into caller callbacks and overlay drawing. detectInImage returns the detection
 * task. A result goes to onSuccess, which passes any codes found to the caller and redraws the
 * overlay, while an error goes to onFailure, which forwards it. The detector is built lazily on
 * first use and closed in stop.
 */
package com.google.cloud.next.ui.connect.scancode

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import timber.log.Timber
import java.io.IOException

/** Frame processor that detects QR codes and draws them on a [GraphicOverlay]. */
class BarcodeProcessor constructor(
    private val onBarcodesReceived: (List<FirebaseVisionBarcode>) -> Unit,
    private val onFailureCallback: (Throwable) -> Unit
) : FrameProcessorBase<List<FirebaseVisionBarcode>>() {

    /**
     * The detector is limited to the QR code format, so other barcode kinds are not reported.
     */
    private object DetectorProvider : () -> FirebaseVisionBarcodeDetector {
        override fun invoke(): FirebaseVisionBarcodeDetector {
            val options = FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE).build()
            return FirebaseVision.getInstance().getVisionBarcodeDetector(options)
        }
    }

    /**
     * The detector is not built until detectInImage or stop first reads it, so calling stop before
     * any detection creates a detector only to close it.
     */
    private val detectorLazy = lazy(DetectorProvider)
    private val detector: FirebaseVisionBarcodeDetector
        get() = detectorLazy.value

    override fun stop() {
        try {
            detector.close()
        } catch (e: IOException) {
            Timber.e("Exception thrown while trying to close Barcode Detector: $e")
        }
    }

    override fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> {
        return detector.detectInImage(image)
    }

    override fun onSuccess(
        originalCameraImage: Bitmap?,
        barcodes: List<FirebaseVisionBarcode>,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    ) {
        // The caller is notified only when at least one code was found, but the overlay is still
        // cleared and redrawn for empty results, so old boxes go away.
        if (barcodes.isNotEmpty()) {
            onBarcodesReceived(barcodes)
        }
        // Clearing first makes the overlay hold only this frame's graphics, with the camera image,
        // if given, added before the boxes.
        graphicOverlay.clear()
        if (originalCameraImage != null) {
            val imageGraphic = BitmapGraphic(graphicOverlay, originalCameraImage)
            graphicOverlay.add(imageGraphic)
        }
        for (barcode in barcodes) {
            val barcodeGraphic = BarcodeGraphic(graphicOverlay, barcode)
            graphicOverlay.add(barcodeGraphic)
        }
        // postInvalidate requests a redraw and may be called off the UI thread.
        graphicOverlay.postInvalidate()
    }

    override fun onFailure(e: Exception) {
        onFailureCallback(e)
        Timber.e("Barcode detection failed $e")
    }
}
