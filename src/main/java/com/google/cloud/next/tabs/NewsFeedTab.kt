/*
 * Tab whose title comes from a string resource id and whose content is a new NewsFeedFragment.
 */
package com.google.cloud.next.tabs

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.cloud.next.newsfeed.ui.NewsFeedFragment

/** Tab used to show the News Feed. */
data class NewsFeedTab(@StringRes private val tabNameStringId: Int) : AppTab() {
    /**
     * The resource is looked up through the given context on each call, so the result follows that
     * context's resources.
     */
    override fun resolveTitle(context: Context) = context.getString(tabNameStringId)

    override fun createFragment(): Fragment = NewsFeedFragment.newInstance()
}
