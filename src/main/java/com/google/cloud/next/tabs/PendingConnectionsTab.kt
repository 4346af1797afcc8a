/*
 * Tab titled from a string resource id, whose content is a PendingContactsFragment.
 */
package com.google.cloud.next.tabs

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.cloud.next.connect.contacts.PendingContactsFragment

/** Contacts List Tab which contains the user's pending connections. */
data class PendingConnectionsTab(
    @StringRes private val tabNameStringId: Int
) : AppTab() {
    override fun resolveTitle(context: Context) = context.getString(tabNameStringId)

    /**
     * This tab calls createInstance instead of the newInstance used by the other tabs; each call
     * yields a new fragment.
     */
    override fun createFragment(): Fragment = PendingContactsFragment.createInstance()
}
