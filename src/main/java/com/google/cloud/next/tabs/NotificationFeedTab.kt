/*
 * Tab titled from a string resource id, showing a NotificationFeedFragment as its content.
 */
package com.google.cloud.next.tabs

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.cloud.next.notifications.NotificationFeedFragment

/** Tab used to show the Notification Feed. */
data class NotificationFeedTab(@StringRes private val tabNameStringId: Int) : AppTab() {
    override fun resolveTitle(context: Context) = context.getString(tabNameStringId)

    /**
     * Each call builds a new fragment instance; the tab keeps no reference to any fragment it
     * created.
     */
    override fun createFragment(): Fragment = NotificationFeedFragment.newInstance()
}
