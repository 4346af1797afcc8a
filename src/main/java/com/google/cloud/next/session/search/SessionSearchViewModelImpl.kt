/*
 * Drives session search: typed text becomes the query of the injected SearchResultSource, whose
 * filter suggestions and scored results flow back through LiveData to the fragment. Results are
 * sorted before publishing and replaced by an empty list while history mode is on, meaning no text
 * and no filters. Search history is loaded from UserRepository and emitted again whenever the
 * filter count changes. Every subscription, and the result source itself, is added to disposables.
 */
package com.google.cloud.next.session.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.search3.SearchResultSource
import com.google.cloud.next.appbar.ContentType
import com.google.cloud.next.appbar.TypedContent
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.search2.BaseSearchViewModel
import com.google.cloud.next.search2.SearchViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SessionSearchViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel,
        private val userRepository: UserRepository,
        private val searchFilterController: SearchResultSource<UserSessionData>,
        private val analyticsManager: AnalyticsTracker
) : BaseSearchViewModel<UserSessionData>(asyncDataRequesterController, analyticsManager), SearchViewModel<UserSessionData>, TypedContent {

    override val analytics: AnalyticsTracker
        get() = this.analyticsManager

    private val menuResLiveData = MutableLiveData<Int>(R.menu.menu_session_search)

    override val contentType: ContentType get() = ContentType.SESSIONS

    override val viewModel: AlertViewModel get() = asyncDataRequesterController

    override val menu: LiveData<Int> get() =
            menuResLiveData

    override val emptyResultsMessageRes: Int get() = R.string.sessions_emptyState

    /**
     * For example, empty text with zero filters gives true, while text "ai" or one active filter
     * gives false.
     */
    override val isHistoryEnabled: Boolean get() {
        return searchTextSubject.value.isNullOrEmpty() && searchFilterController.getCount() == 0
    }

    override fun saveSearchHistory(searchHistory: List<String>) {
        userRepository.setSessionSearchHistory(searchHistory)
    }

    /**
     * combineLatest emits once both sources have emitted, then on each new history or each
     * distinct count from observeSpeakerCount; only the history half of the pair is used, so the
     * count acts as a re-emit trigger and also sets notifyOnResume.
     */
    protected fun updateHistoryState() {
        Flowables.combineLatest(userRepository.fetchSessionSearchHistory().observeOn(Schedulers.io()),
                searchFilterController.observeSpeakerCount().distinctUntilChanged()
                        .doOnNext(Consumer { notifyOnResume = true }).observeOn(Schedulers.io()))
                .applyCommonSchedulers()
                .subscribe(Consumer { setSearchHistory(it.first) })
                .addTo(disposables)
    }

    override fun onSearchHistoryClicked(searchText: String) {
        userRepository.deleteSessionSearchText(searchText)
    }

    /**
     * The event flags are: any filter active, more than one filter active, and text entered; with
     * one filter and text "cloud" they are true, false, true.
     */
    override fun onSearchResultClicked(entityId: String, entityName: String) {
        analytics.trackEvent(AnalyticsTracker.SessionClickedEvent(
                entityName,
                entityId,
                searchFilterController.getCount() > 0,
                searchFilterController.getCount() > 1,
                !searchTextSubject.value.isNullOrEmpty()
        ))
        super.onSearchResultClicked(entityId, entityName)
    }

    private object SortedSuggestionsMapper : Function<List<ScoredEntity<UserSessionData>>, List<ScoredEntity<UserSessionData>>> {
        /**
         * Orders by ScoredEntity's own comparison and returns a new list, leaving the source's
         * list untouched.
         */
        override fun apply(t: List<ScoredEntity<UserSessionData>>): List<ScoredEntity<UserSessionData>> = t.sorted()

    }

    init {
        // Adding the result source to disposables ties its lifetime to this view model's other
        // subscriptions.
        disposables.add(searchFilterController)
        updateHistoryState()

        searchTextFlowable.applyIOSchedulers()
                .subscribe(Consumer { searchFilterController.setQuery(it) })
                .addTo(disposables)

        searchFilterController.observeFilters()
                .applyCommonSchedulers()
                .subscribe(Consumer { mutableSuggestions.value = it })
                .addTo(disposables)

        // Only successful non-null result values pass; history mode is checked on every emission,
        // so results arriving while the text is empty and no filter is set are published as an
        // empty list.
        searchFilterController.observeResults()
                .getSuccessfulNonNullValue()
                .map(SortedSuggestionsMapper)
                .applyCommonSchedulers()
                .subscribe(Consumer { results -> setResults(if (isHistoryEnabled) emptyList() else results) })
                .addTo(disposables)


    }
}
