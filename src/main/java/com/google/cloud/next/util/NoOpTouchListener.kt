package com.google.cloud.next.util

import android.view.MotionEvent
import android.view.View

/**
 * An OnTouchListener that acts as an event sink, consuming all touch events.
 */
internal object NoOpTouchListener : View.OnTouchListener {
    /**
     * Ignores both arguments; holding no state, one object serves every view.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Consume the event by returning true
        return true
    }
}
