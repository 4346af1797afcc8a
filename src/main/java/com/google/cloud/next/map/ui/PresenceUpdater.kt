package com.google.cloud.next.map.ui

import androidx.constraintlayout.widget.ConstraintLayout
import com.google.cloud.next.util.isPresent

/**
 * Forwards the Boolean unchanged to the layout's isPresent extension.
 */
internal class PresenceUpdater(private val layout: ConstraintLayout) {
    fun updatePresence(present: Boolean) = layout.isPresent(present)
}
