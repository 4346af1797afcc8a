package com.google.cloud.next.map.ui

import androidx.constraintlayout.widget.ConstraintLayout
import com.google.cloud.next.util.setPresent

/**
 * Forwards the Boolean unchanged to the layout's setPresent extension.
 */
internal class PresenceUpdater(private val layout: ConstraintLayout) {
    fun updatePresence(present: Boolean) = layout.setPresent(present)
}
