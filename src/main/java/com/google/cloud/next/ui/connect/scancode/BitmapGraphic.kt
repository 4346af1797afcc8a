/*
 * Stretches the whole bitmap (null source rect) over the canvas's full size, ignoring aspect
 * ratio, with the null paint's default drawing.
 */
package com.google.cloud.next.ui.connect.scancode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

/**
 * Draws a camera frame on the whole overlay.
 */
class BitmapGraphic(overlay: GraphicOverlay, private val bitmap: Bitmap) : GraphicOverlay.Graphic(overlay) {

    override fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, null, Rect(0, 0, canvas.width, canvas.height), null)
    }
}
