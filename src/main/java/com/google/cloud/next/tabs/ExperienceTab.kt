/*
 * Tab whose title is the plain string it was built with, with no resource lookup.
 */
package com.google.cloud.next.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.cloud.next.experiences.ExperiencesFragment

data class ExperienceTab(val tabTitle: String) : AppTab() {
    override fun resolveTitle(context: Context): String {
        return tabTitle
    }

    /**
     * The same title string is also passed to the new fragment.
     */
    override fun createFragment(): Fragment = ExperiencesFragment.newInstance(tabTitle)
}
