/*
 * Holds an ordered list of graphics plus the upright image size and facing. Graphic helpers read
 * the scale factors, so each graphic maps image coordinates to view pixels at draw time. add,
 * clear and setCameraInfo may run off the UI thread, so they take the lock and request a redraw
 * with postInvalidate, while onDraw holds the same lock as it draws.
 */
package com.google.cloud.next.ui.connect.scancode

import android.content.Context
import android.graphics.Canvas
import android.hardware.Camera
import android.util.AttributeSet
import android.view.View

/**
 * A view drawn over the camera preview that renders a set of [Graphic]s (the camera frame and the
 * boxes of the codes found in it). Graphics are given in the coordinates of the upright camera
 * image; [setCameraInfo] tells the overlay the image size so they are scaled to the view.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Guards the graphics list against changes while onDraw walks it.
     */
    private val lock = Any()
    private val graphics = mutableListOf<Graphic>()

    /**
     * Zero until setCameraInfo, and the scale factors fall back to 1 meanwhile. Example: a view
     * 1080 pixels wide over an image 720 wide gives 1.5, so x 100 draws at 150.
     */
    private var imageWidth = 0
    private var imageHeight = 0
    private var facing = Camera.CameraInfo.CAMERA_FACING_BACK

    /** Horizontal scale from image to view coordinates. */
    val widthScaleFactor: Float
        get() = if (imageWidth > 0) width.toFloat() / imageWidth else 1.0f

    /** Vertical scale from image to view coordinates. */
    val heightScaleFactor: Float
        get() = if (imageHeight > 0) height.toFloat() / imageHeight else 1.0f

    /** Whether the image comes from the front camera, whose image is shown mirrored. */
    val isFrontFacing: Boolean
        get() = facing == Camera.CameraInfo.CAMERA_FACING_FRONT

    /** A drawing of one item on the overlay. */
    abstract class Graphic(private val overlay: GraphicOverlay) {

        /** Draws this graphic on the overlay's canvas. */
        abstract fun draw(canvas: Canvas)

        /** Scales a horizontal length from image to view coordinates. */
        fun scaleX(horizontal: Float): Float = horizontal * overlay.widthScaleFactor

        /** Scales a vertical length from image to view coordinates. */
        fun scaleY(vertical: Float): Float = vertical * overlay.heightScaleFactor

        /** Maps an x coordinate of the image to the view, mirrored for the front camera. */
        fun translateX(x: Float): Float =
            if (overlay.isFrontFacing) overlay.width - scaleX(x) else scaleX(x)

        /** Maps a y coordinate of the image to the view. */
        fun translateY(y: Float): Float = scaleY(y)

        /**
         * Lets a graphic ask for a redraw of the whole overlay from any thread.
         */
        fun postInvalidate() {
            overlay.postInvalidate()
        }
    }

    /** Removes all graphics. */
    fun clear() {
        synchronized(lock) {
            graphics.clear()
        }
        postInvalidate()
    }

    /** Adds a graphic, drawn after the ones already added. */
    fun add(graphic: Graphic) {
        synchronized(lock) {
            graphics.add(graphic)
        }
        postInvalidate()
    }

    /** Sets the size of the upright camera image and the camera facing. */
    fun setCameraInfo(imageWidth: Int, imageHeight: Int, facing: Int) {
        synchronized(lock) {
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            this.facing = facing
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            // Graphics draw in the order they were added, so one added later, such as a box, lies
            // over an earlier frame bitmap.
            graphics.forEach { it.draw(canvas) }
        }
    }
}
