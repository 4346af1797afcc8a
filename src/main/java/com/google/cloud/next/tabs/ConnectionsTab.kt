package com.google.cloud.next.tabs

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.cloud.next.contacts.list.ContactListFragment

/** Contacts List Tab which contains contacts user has connected with at next. */
data class ConnectionsTab(@StringRes private val tabNameStringId: Int) : AppTab() {
    /**
     * The string is looked up from the given context each time, so the tab stores only the
     * resource id.
     */
    override fun resolveTitle(context: Context) = context.getString(tabNameStringId)

    override fun createFragment(): Fragment = ContactListFragment.newInstance()
}
