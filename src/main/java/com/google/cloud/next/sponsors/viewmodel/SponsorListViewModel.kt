/*
 * Drives the sponsors screen's tab bar. At construction it fetches the sponsor tiers once, turns
 * each tier into a tab and publishes the list through mutableTabContentData. The menu and title
 * LiveData hold fixed resources. selectTab forwards every selection to the base class without
 * animation, then logs analytics for sponsor tabs.
 */
package com.google.cloud.next.sponsors.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SponsorTypeGroupingClickedEvent
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.exhibitor.SponsorApi
import com.google.cloud.next.result.Success
import com.google.cloud.next.screens.Tab
import com.google.cloud.next.appbar.SearchableAppBarAwareViewModel
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.appbar.TabsViewModel.TabContentData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.event.EventData
import com.google.cloud.next.tabs.SponsorTab
import com.google.cloud.next.util.applyCommonSchedulers
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * This can show a single tab for All Sponsors, as well as multiple tabs by tier
 */
class SponsorListViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    exhibitorRepository: SponsorApi,
    private val analyticsManager: AnalyticsTracker
) : TabsViewModel(), SearchableAppBarAwareViewModel {

    override val screenType: Tab
        get() = Tab.SPONSORS

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    /**
     * Cap on the tab count reported to TabsViewModel; the tier list built in init is not trimmed
     * to it here.
     */
    override val maxTabs = 4

    private val menuResIdLiveData = MutableLiveData<Int>(R.menu.menu_sponsor_list)
    override val menu: LiveData<Int>
        get() = menuResIdLiveData

    private val titleLiveData = MutableLiveData<Int>(R.string.sponsors_title)

    override val title: LiveData<Int>
        get() = titleLiveData

    /**
     * The subscription is added to disposables, so it shares the lifetime of the view model's
     * other subscriptions.
     */
    init {
        // Query for all sponsor tiers, then create a tab for each tier
        exhibitorRepository.fetchSponsorTiers()
            .applyCommonSchedulers()
            .subscribe { result ->
                val tierTabData = when (result) {
                    is Success -> result.value.orEmpty().map { exhibitorTier ->
                        StandardTabData(SponsorTab(exhibitorTier))
                    }
                    // Any other result yields no tier tabs.
                    else -> {
                        emptyList()
                    }
                }

                val currentEvent: EventData? = EventRepository.currentEvent.orNull()
                // A tier-less tab, SponsorTab(null), is appended unless a current event exists and
                // sets hideAllSponsorsTab. For tiers A and B, the shown case gives A, B, all, and
                // the hidden case gives A, B. A failed fetch with the tab hidden leaves no tabs.
                mutableTabContentData.value = TabContentData(
                    if (currentEvent != null && currentEvent.hideAllSponsorsTab) tierTabData
                    else tierTabData + StandardTabData(SponsorTab(null))
                )
            }.addTo(disposables)
    }

    override fun selectTab(index: Int, name: String, animated: Boolean) {
        // Sponsor tabs are always selected without animation
        super.selectTab(index, name, false)

        // getOrNull yields null for an index outside the tab list or before any content is set,
        // and that skips tracking.
        val tabData = mutableTabContentData.value?.tabData?.getOrNull(index)
        if (tabData?.contentType is SponsorTab) {
            analyticsManager.trackEvent(
                SponsorTypeGroupingClickedEvent(name)
            )
        }
    }
}
