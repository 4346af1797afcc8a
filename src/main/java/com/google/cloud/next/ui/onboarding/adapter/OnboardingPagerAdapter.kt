/*
 * Feeds a fragment pager from fragment factories rather than instances, so each page's fragment is
 * built only when the pager asks for it. Both addPage and clearPages notify the pager, so it
 * rereads getCount.
 */
package com.google.cloud.next.ui.onboarding.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class OnboardingPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var pages: List<() -> Fragment> = emptyList()

    override fun getItem(position: Int): Fragment {
        // Calls the factory, producing a new fragment on each request.
        return pages[position]()
    }

    fun addPage(fragment: () -> Fragment) {
        pages += fragment
        notifyDataSetChanged()
    }

    fun clearPages() {
        pages = emptyList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return pages.size
    }
}
