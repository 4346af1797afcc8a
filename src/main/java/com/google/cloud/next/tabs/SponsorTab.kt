/*
 * Tab for sponsors, optionally narrowed to one ExhibitorTier, where a null tier stands for all
 * sponsors.
 */
package com.google.cloud.next.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.cloud.next.R
import com.google.cloud.next.di.exhibitor.ExhibitorTier
import com.google.cloud.next.sponsorlist.SponsorListFragment

/** Used to show Sponsors tabs based on category of Sponsorship. */
data class SponsorTab(private val tier: ExhibitorTier? = null) : AppTab() {
    /**
     * With a tier the title is its label. With null it falls back to the all-sponsors string
     * resource.
     */
    override fun resolveTitle(context: Context) = tier?.label ?: context.getString(R.string.sponsors_tier_allSponsors)

    /**
     * The tier, including null, is passed unchanged to the fragment.
     */
    override fun createFragment(): Fragment =
        SponsorListFragment.newInstance(tier)
}
