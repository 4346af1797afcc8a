package com.google.cloud.next.ui.common.view

import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.util.hideKeyboard

/**
 * Hides the IME keyboard when a RecyclerView starts being dragged.
 */
class ScrollStateListener : RecyclerView.OnScrollListener() {

    /**
     * Keyboard gets hidden on the first drag of a scroll gesture.
     * The flag is reset once scrolling goes idle again.
     */
    private var handled: Boolean = false

    /**
     * Only dragging and idle are handled. Settling leaves the flag unchanged.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                if (!handled) {
                    recyclerView.hideKeyboard()
                    // Always becomes true here, because this branch runs only when it was false.
                    handled = !handled
                }
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                handled = false
            }
        }
    }
}
