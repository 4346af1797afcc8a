/*
 * Fetches sponsors from SponsorApi, turns them into adapter rows and alphabet-scroller entries,
 * and publishes both through LiveData. fetchSponsors maps each result on the upstream side. A
 * Success becomes rows, and a Failure shows an error alert and becomes an empty list. The
 * subscriber then stores the rows, builds the scroller entries from that same list and dismisses
 * alerts. A tap reaches selectSponsor and is published through a SingleEventLiveData.
 */
package com.google.cloud.next.sponsorlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.di.exhibitor.ExhibitorTier
import com.google.cloud.next.di.exhibitor.SponsorApi
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.sponsor.list.SponsorListAdapter.SponsorListItem
import com.google.cloud.next.sponsor.list.SponsorListAdapter.SponsorListItem.FeaturedSponsor as FeaturedSponsorItem
import com.google.cloud.next.sponsor.list.SponsorListAdapter.SponsorListItem.Header as HeaderItem
import com.google.cloud.next.sponsor.list.SponsorListAdapter.SponsorListItem.Sponsor as SponsorItem
import com.google.cloud.next.sponsor.list.SponsorListAdapter.SponsorListItem.SponsorText as SponsorTextItem
import com.google.cloud.next.ui.common.view.AlphabetScroller.AlphabetScrollerListItem
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getAlphaScrollCharForName
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class SponsorListViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel,
        private val exhibitorRepository: SponsorApi
) : BaseViewModel(), SponsorListViewModel {

    private val sponsorItemsLiveData = MutableLiveData<List<SponsorListItem>>()

    private val alphabetSectionsLiveData = MutableLiveData<List<AlphabetScrollerListItem>>()
    override val alphabetSections: LiveData<List<AlphabetScrollerListItem>> = alphabetSectionsLiveData

    /**
     * The holder is typed as non-null Exhibitor but exposed as Exhibitor?, and the fragment checks
     * for null.
     */
    private val selectedSponsorHolder = SingleEventLiveData<Exhibitor>()
    private val selectedSponsorLiveData: LiveData<Exhibitor?> = selectedSponsorHolder

    override val sponsorItems: LiveData<List<SponsorListItem>> = sponsorItemsLiveData

    override val selectedSponsor: LiveData<Exhibitor?> = selectedSponsorLiveData

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    override fun selectSponsor(sponsor: Exhibitor) {
        selectedSponsorHolder.value = sponsor
    }

    override fun fetchSponsors(sponsorTier: ExhibitorTier?) {
        // Alerts are cleared before every fetch.
        resetAlerts()
        exhibitorRepository.fetchSponsors(sponsorTier)
            .map {
                when (it) {
                    is Success -> {
                        // A Success with a null value is treated as no sponsors.
                        mapToSponsorItems(sponsorTier, it.value ?: emptyList())
                    }
                    is Failure -> {
                        timber.log.Timber.d("ERROR_FIREBASE failed to fetch sponsors.")
                        it.nextError.rawError?.printStackTrace()
                        showAlert(DisplayDialog.showError())
                        // Returning an empty list lets the subscriber still run, which clears both
                        // the rows and the scroller.
                        emptyList()
                    }
                }
            }
            .applyCommonSchedulers()
            .subscribe { sponsorsList ->
                sponsorItemsLiveData.value = sponsorsList
                // Built from the same list set on the line above, so each index is a real adapter
                // position.
                alphabetSectionsLiveData.value = sponsorsList.buildAlphabetItems()
                dismissAlerts()
            }.addTo(disposables)
    }

    // One scroller entry per distinct alphabet character, pointing at the first header that uses it.
    private fun List<SponsorListItem>.buildAlphabetItems(): List<AlphabetScrollerListItem> {
        // Local to each call, so letters are deduplicated afresh on every rebuild. Only HeaderItem
        // rows produce entries, so a single-tier list, which has no headers, gets an empty
        // scroller. For example, rows [Header A, Sponsor, Header B, Sponsor] become pairs (0, A)
        // and (2, B), and then scroller entries for indices 0 and 2.
        val charsConsumed = mutableListOf<String>()
        return asSequence()
            .mapIndexed { index, item -> index to item }
            .map { (index, item) -> index to
                    when (item) {
                        is HeaderItem -> item.headerText.first().toUpperCase().toString()
                        else -> null
                    }
            }
            .mapNotNull { it.second?.run { it.first to this } }
            .filter { (_, char) ->
                char.getAlphaScrollCharForName().toString()
                    .let {
                        // Keeps only the first header for each scroll character. Later headers
                        // that map to the same character are dropped.
                        if (!charsConsumed.contains(it)) {
                            charsConsumed.add(it)
                            true
                        } else {
                            false
                        }
                    }
            }
            .map { (idx, char) ->
                AlphabetScrollerListItem(
                    idx,
                    char.getAlphaScrollCharForName().toString(),
                    false
                )
            }
            .toList()
    }


    private fun mapToSponsorItems(tier: ExhibitorTier?, sponsors: List<Exhibitor>) =
        when (tier) {
            // With no tier the list is grouped under headers. With a tier it is a flat list in API
            // order with no headers.
            null -> groupBySection(sponsors)
            else -> sponsors.map { it.toSponsorItem(tier) }
        }

    /**
     * The only caller passes no tier, so shouldIncludeMargin is true and toSponsorItem yields
     * SponsorTextItem rows.
     */
    private fun groupBySection(sponsors: List<Exhibitor>, tier:  ExhibitorTier? = null): List<SponsorListItem> {
        val shouldIncludeMargin = tier == null

        // Sponsors are sorted by name first, because groupBy keeps that order within each group,
        // and toSortedMap orders the groups by key. For example, Zeta, Acme and Apex with keys Z,
        // A and A become Header A, Acme, Apex, Header Z, Zeta.
        return sponsors.sortedWith(
            compareBy(SponsorNameComparator()) {
                it
            }
        )
            .groupBy { it.name.getAlphaScrollCharForName().toString() }
            .toSortedMap()
            .map {
                listOf(
                    HeaderItem(
                        it.key,
                        shouldIncludeMargin
                    )
                ) + it.value.map { v -> v.toSponsorItem(tier) }
            }
            .flatten()
    }

    /**
     * compareValues puts null before non-null and compares strings case-sensitively, so "apple"
     * sorts after "Zebra".
     */
    private class SponsorNameComparator: Comparator<Exhibitor> {
        override fun compare(o1: Exhibitor, o2: Exhibitor): Int {
            return compareValues(o1.name, o2.name)
        }
    }

    private fun Exhibitor.toSponsorItem(tier: ExhibitorTier?): SponsorListItem {
        return when {
            // "featured" gives a featured row and "normal" gives a grid row. Any other
            // display_type, or a null tier, gives a text row.
            tier?.display_type == "featured" -> FeaturedSponsorItem(this)
            tier?.display_type == "normal" -> SponsorItem(this)
            else -> SponsorTextItem(this)
        }
    }
}
