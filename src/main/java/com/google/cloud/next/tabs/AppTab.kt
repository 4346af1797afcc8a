package com.google.cloud.next.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Base type for the tabs of a screen. Each tab knows its own title and creates the fragment
 * shown as its content.
 */
sealed class AppTab : Serializable {
    /**
     * Gets the tab's title. By default this is the same as [resolveTitle]; tabs may override it
     * to give a different title.
     */
    open fun getTitle(context : Context) : String = resolveTitle(context)

    /**
     * Render the tab's title for the given [context].
     */
    abstract fun resolveTitle(context: Context): String

    /**
     * Creates a fragment that can be used within the screens tab layout.
     */
    abstract fun createFragment(): Fragment
}
