/*
 * Defines what the sponsor list fragment relies on. It calls fetchSponsors with an optional tier
 * and passes taps to selectSponsor. It then observes the rows, the alphabet sections and the
 * selected sponsor.
 */
package com.google.cloud.next.sponsorlist

import androidx.lifecycle.LiveData
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.di.exhibitor.ExhibitorTier
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.sponsor.list.SponsorListAdapter.SponsorListItem
import com.google.cloud.next.ui.common.view.AlphabetScroller.AlphabetScrollerListItem

interface SponsorListViewModel : AlertAwareViewModel {

    fun selectSponsor(sponsor: Exhibitor)
    fun fetchSponsors(sponsorTier: ExhibitorTier?)

    val alphabetSections: LiveData<List<AlphabetScrollerListItem>>
    val sponsorItems: LiveData<List<SponsorListItem>>
    /**
     * Nullable, so observers must ignore null values.
     */
    val selectedSponsor: LiveData<Exhibitor?>
}
