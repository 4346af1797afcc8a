package com.google.cloud.next.ui.connect.scancode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

/**
 * Graphic instance for rendering a barcode's bounding box within an associated graphic
 * overlay view.
 */
class BarcodeGraphic(overlay: GraphicOverlay, private val barcode: FirebaseVisionBarcode) : GraphicOverlay.Graphic(overlay) {

    private val boxPaint = Paint()

    /**
     * The box is drawn as an outline only, never filled.
     */
    init {
        boxPaint.color = Color.WHITE
        boxPaint.style = Paint.Style.STROKE
        boxPaint.strokeWidth = 4.0f
        val textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.textSize = 54.0f
    }

    /**
     * Draws the barcode's bounding box on the supplied canvas.
     */
    override fun draw(canvas: Canvas) {
        // The bounding box is copied into a float rect, so the barcode's own Rect is not modified.
        val rect = RectF(barcode.boundingBox)
        // Each edge is mapped from image coordinates into overlay coordinates before drawing.
        rect.left = translateX(rect.left)
        rect.top = translateY(rect.top)
        rect.right = translateX(rect.right)
        rect.bottom = translateY(rect.bottom)
        canvas.drawRect(rect, boxPaint)
    }
}
