/*
 * Backs sponsor search: it loads stored search history and builds a reactive results pipeline,
 * both started from init. Each emitted search config builds a new SponsorMatcher, and switchMap
 * drops the pipeline tied to any earlier config. Within it, the latest query phrases and latest
 * sponsor list are combined; while the query is empty the result is an empty list so history is
 * shown instead, otherwise matches are sorted with SponsorComparator. Results reach the base class
 * through setResults, and every subscription is held in disposables.
 */
package com.google.cloud.next.sponsorsearch

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.exhibitor.SponsorApi
import com.google.cloud.next.search2.BaseSearchViewModel
import com.google.cloud.next.search3.SponsorMatcher
import com.google.cloud.next.sponsor.model.SponsorInfo
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.mapIterable
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SponsorSearchViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val exhibitorRepository: SponsorApi,
    private val userRepository: UserRepository,
    private val eventRepository: EventRepository,
    private val analyticsManager: AnalyticsTracker
) : BaseSearchViewModel<SponsorInfo>(
    asyncDataRequesterController,
    analyticsManager
) {

    override val menu: LiveData<Int>
        get() = menuLiveData

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController
    override val analytics: AnalyticsTracker
        get() = analyticsManager

    override val isHistoryEnabled: Boolean get() {
        // History mode means the query is null or empty; the results pipeline checks this on every
        // combination.
        return searchTextSubject.value.isNullOrEmpty()
    }

    @get:StringRes
    override val emptyResultsMessageRes: Int get() {
        return R.string.sponsors_emptyState
    }

    private val menuLiveData = MutableLiveData(R.menu.empty)

    private lateinit var searchController: SponsorMatcher

    override fun saveSearchHistory(searchHistory: List<String>) {
        userRepository.setSponsorSearchHistory(searchHistory)
    }

    override fun onSearchHistoryClicked(searchText: String) {
        userRepository.deleteSponsorSearchText(searchText)
    }

    protected fun updateHistoryState() {
        userRepository.fetchSponsorSearchHistory()
            .applyCommonSchedulers()
            .subscribe { searchHistory ->
                setSearchHistory(searchHistory)
            }
            .addTo(disposables)
    }


    private fun updateResultsState() {
        val results = eventRepository.fetchSearchConfigData()
            .getSuccessfulNonNullValue()
            .switchMap { searchConfigData ->
                val matcher = SponsorMatcher(
                    searchConfigData.strings,
                    searchConfigData.configs.sponsors,
                    searchConfigData.weights.sponsors
                )
                // Kept in a field only; the pipeline itself uses the local matcher.
                searchController = matcher

                val searchTextFlowable = this.searchTextFlowable
                    .map { text ->
                        matcher.processInput(text)
                    }
                    .observeOn(Schedulers.io())

                val sponsorFlowable = exhibitorRepository.fetchSponsors()
                    .getSuccessfulNonNullValue()
                    .mapIterable(SponsorItemMapper)
                    .doOnNext {
                        // Runs before combineLatest sees the list, so the matcher has mapped this
                        // sponsor list's phrases before matchSponsors uses it.
                        matcher.mapPhrases(it)
                    }
                    .observeOn(Schedulers.io())

                // Emits nothing until both a query and a sponsor list have arrived, then again
                // whenever either changes.
                Flowable.combineLatest(searchTextFlowable, sponsorFlowable, { phrases, sponsors ->
                    if (isHistoryEnabled) {
                        emptyList()
                    } else {
                        matcher.matchSponsors(sponsors, phrases).sortedWith(SponsorComparator)
                    }
                })
            }
        // Adding to disposables ties the subscription's lifetime to the base class's disposal.
        results.applyCommonSchedulers().subscribe { setResults(it) }.addTo(disposables)
    }

    /**
     * Placed after all property initializers and run after the superclass constructor, so
     * menuLiveData and the base search state exist before the pipelines start.
     */
    init {
        updateHistoryState()
        updateResultsState()
    }
}
