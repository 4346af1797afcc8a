/*
 * Supplies FAQ search results and search history to a shared search-screen base class.
 * Construction starts two subscriptions: one loads the saved FAQ search history, and the other
 * waits for search configuration before building a FaqSearcher. The searcher then ranks FAQ items
 * against the latest processed search text. Results are recomputed whenever either the text or the
 * FAQ content emits again. While no search text is present, the results are empty so that history
 * shows instead. All subscriptions go into the base class's disposables, and history persistence
 * is delegated to the user repository.
 */
package com.google.cloud.next.faq.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.di.content.ExperienceRepository
import com.google.cloud.next.faq.model.FaqModule
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.search3.FaqSearcher
import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.faq.FaqItemData
import com.google.cloud.next.search2.BaseSearchViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class FaqSearchViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val contentRepository: ExperienceRepository,
    private val userRepository: UserRepository,
    private val eventRepository: EventRepository,
    private val analyticsManager: AnalyticsTracker
) :
    BaseSearchViewModel<FaqItemData>(asyncDataRequesterController, analyticsManager) {
    /**
     * Starts as the empty menu, and nothing in this class posts a different value.
     */
    private val menuLiveData = MutableLiveData<Int>(R.menu.empty)
    /**
     * Assigned only inside the flatMap, once configuration arrives. Both combined streams are
     * built in that same lambda, so they never read the property before it is set.
     */
    private lateinit var searchController: FaqSearcher

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    override val menu: LiveData<Int> get() {
        return menuLiveData
    }

    override val isHistoryEnabled: Boolean
        get() {
            // This is true before any text has been emitted (null) and again after the text is
            // cleared. In both cases history mode applies and ranking is skipped.
            return searchTextSubject.value.isNullOrEmpty()
        }

    /**
     * The superclass constructor has already run, so searchTextSubject, searchTextFlowable and
     * disposables exist when these subscriptions start.
     */
    init {
        updateHistoryState()
        updateResultsState()
    }

    override val analytics: AnalyticsTracker
        get() = analyticsManager

    protected fun updateHistoryState() {
        userRepository.fetchFaqSearchHistory()
            .applyCommonSchedulers().subscribe { searchHistory -> setSearchHistory(searchHistory) }
            .addTo(disposables)
    }

    override val emptyResultsMessageRes: Int
        get() = R.string.faq_emptyState

    /**
     * Only successful, non-null configuration values reach flatMap. Each new value builds a fresh
     * FaqSearcher and a new combined stream for it.
     */
    private fun updateResultsState() {
        eventRepository.fetchSearchConfigData()
            .getSuccessfulNonNullValue()
            .flatMap { searchConfigData ->
                searchController = FaqSearcher(
                    searchConfigData.strings,
                    searchConfigData.configs.faq,
                    searchConfigData.weights.faq
                )
                // combineLatest emits only after both sources have produced a value, then again on
                // every new text or FAQ list. For example, text typed before the FAQ modules load
                // produces no results until the modules arrive, and then the latest text is
                // ranked.
                Flowables.combineLatest(
                    searchTextFlowable
                        .map { searchText -> searchController.processInput(searchText) }
                        .observeOn(Schedulers.io()),
                    contentRepository
                        .fetchFaqModules()
                        .getSuccessfulNonNullValue()
                        .map { faqModules ->
                            FaqModule.mapFaqModulesToFaqItems(faqModules)
                        }
                        .doOnNext { faqItems ->
                            searchController.mapPhrases(faqItems)
                        }
                        .observeOn(Schedulers.io())
                ) { processedInputPhrases, allFaqItems ->
                    if (isHistoryEnabled) {
                        // Emitting an empty list clears the adapter when the user returns to
                        // history mode.
                        emptyList<ScoredEntity<FaqItemData>>()
                    } else {
                        // ranked results follow the natural ordering of ScoredEntity
                        searchController
                            .rankFaqItems(allFaqItems, processedInputPhrases)
                            .sortedWith(Comparator<ScoredEntity<FaqItemData>> { first, second ->
                                compareValues(first, second)
                            })
                    }
                }
            }
            .applyCommonSchedulers()
            .subscribe { results -> setResults(results) }
            .addTo(disposables)
    }

    /**
     * Delegates persistence of the given history list to the user repository.
     */
    override fun saveSearchHistory(searchHistory: List<String>) {
        userRepository.setFaqSearchHistory(searchHistory)
    }

    /**
     * A clicked history entry is passed to deleteFaqSearchText on the user repository.
     */
    override fun onSearchHistoryClicked(searchText: String) {
        userRepository.deleteFaqSearchText(searchText)
    }
}
