package com.google.cloud.next.appbar

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.cloud.next.filters.FilterFragment

/**
 * Contract of content switching operations for a screen host
 */
interface ScreenHost {
    /**
     * Gets the parent DrawerLayout which hosts the ScreenHost
     */
    val drawerLayout: DrawerLayout

    /**
     * Gets the View holding this content
     */
    val containerView: View

    /**
     * Gets the ID of the view hosting the content which should
     * be replaced during screen swaps
     */
    val containerId: Int

    /**
     * Lock the navigation drawer closed
     */
    fun setDrawerLocked(locked: Boolean) {
        // containerView is passed as the drawer view, so its layout gravity decides which drawer
        // is locked closed.
        drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            containerView
        )
    }

    /**
     * Create and swap in a new FilterFragment of the specified [ContentType]
     */
    fun showScreen(type: ContentType) {
        (this as AppCompatActivity).supportFragmentManager.beginTransaction().apply {
            // The cast above throws unless the host is an AppCompatActivity. Replace drops
            // whatever fragment occupies containerId.
            replace(
                containerId,
                FilterFragment.newInstance(type)
            )
        }.commit()
    }
}
