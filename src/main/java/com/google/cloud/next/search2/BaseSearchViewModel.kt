package com.google.cloud.next.search2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.search3.MatchCandidate
import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.search2.SearchViewModel.SearchState
import com.google.cloud.next.search2.SearchViewModel.SearchState.EMPTY
import com.google.cloud.next.search2.SearchViewModel.SearchState.HISTORY
import com.google.cloud.next.search2.SearchViewModel.SearchState.RESULTS
import com.google.cloud.next.search2.SearchViewModel.SearchState.UNINITIALIZED
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps the search history, chooses which panel is visible and logs search analytics. Subclasses
 * store history and produce results.
 */
abstract class BaseSearchViewModel<T : Comparable<T>>(
        private val asyncDataRequesterController: AlertViewModel,
        open val analytics: AnalyticsTracker
) : BaseViewModel(), SearchViewModel<T> {
    /**
     * Set in the searchTextFlowable callback and read in onScreenResumed. Volatile so that write is
     * seen.
     */
    @Volatile
    protected var notifyOnResume: Boolean = false

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    override val title: LiveData<Int> = MutableLiveData(R.string.global_empty)

    private val _suggestions = MutableLiveData<List<MatchCandidate>>()
    override val suggestions: LiveData<List<MatchCandidate>>
        get() = _suggestions
    protected val mutableSuggestions: MutableLiveData<List<MatchCandidate>>
        get() = _suggestions

    private val _emptyStateVisible = MutableLiveData<Boolean>()
    override val emptyStateVisible: LiveData<Boolean>
        get() = _emptyStateVisible

    private val _searchHistory = MutableLiveData<List<String>>()
    override val searchHistory: LiveData<List<String>>
        get() = _searchHistory

    private val _historyVisible = MutableLiveData<Boolean>()
    override val historyVisible: LiveData<Boolean>
        get() = _historyVisible

    private val _resultsVisible = MutableLiveData<Boolean>()
    override val resultsVisible: LiveData<Boolean>
        get() = _resultsVisible

    private val results: MutableLiveData<List<ScoredEntity<T>>> = MutableLiveData()
    override val searchResults: LiveData<List<ScoredEntity<T>>>
        get() = results

    private val _emptyMessage = MutableLiveData(R.string.search_history_empty)
    override val emptyMessage: LiveData<Int>
        get() = _emptyMessage

    override val closeEvent: SingleEventLiveData<Unit> = SingleEventLiveData()

    override val historyClickEvents: SingleEventLiveData<String> = SingleEventLiveData()

    /**
     * Holds the latest search text. It stays null until the first text change, so refreshSearch
     * and onSearchResultClicked record nothing before that.
     */
    protected val searchTextSubject: BehaviorSubject<String> = BehaviorSubject.create()

    // Each emitted search text marks the screen for closing on resume and logs a search event.
    protected val searchTextFlowable: Flowable<String> = searchTextSubject
            .toFlowableLatest()
            .observeOn(Schedulers.io())
            .distinctUntilChanged()
            .doOnNext(Consumer<String> {
                notifyOnResume = true
                analytics.trackEvent(AnalyticsTracker.SearchUsedEvent())
            })

    private var state: SearchState = UNINITIALIZED

    /**
     * History is lowercased, newest first, and capped at five entries. Empty text is ignored. For
     * example, ["a","b","c","d","e"] plus "F" gives ["f","a","b","c","d"], and "B" moves the
     * existing entry to give ["b","a","c","d","e"].
     */
    private fun addToSearchHistory(search: String) {
        if (search.isNotEmpty()) {
            val history = searchHistory.value.orEmpty().toMutableList()

            val searchLowerCase = search.toLowerCase()
            // Matching is case-insensitive only because the entries added here are lowercased.
            val index = history.indexOf(searchLowerCase)

            if (index == -1) {
                // We haven't seen the search string before, prune the oldest query if we're at the
                // limit
                if (history.size == 5) {
                    // The last entry is the oldest, because new entries are always inserted at
                    // index 0.
                    history.removeAt(history.size - 1)
                }
            } else {
                // This is a case-insensitive duplicate, remove it from the position we already have
                history.removeAt(index)
            }

            history.add(0, searchLowerCase)
            saveSearchHistory(history)
        }
    }

    /**
     * Does nothing when results exist, so the current state is kept.
     */
    private fun updateHistoryState() {
        if (searchResults.value.isNullOrEmpty()) {
            if (searchHistory.value.isNullOrEmpty()) {
                _emptyMessage.value = R.string.search_history_empty
                setState(EMPTY)
            } else {
                setState(HISTORY)
            }
        }
    }

    private fun updateResultsState() {
        if (searchResults.value.isNullOrEmpty()) {
            _emptyMessage.value = emptyResultsMessageRes
            setState(EMPTY)
        } else {
            setState(RESULTS)
        }
    }

    protected fun setSearchHistory(searchHistory: List<String>) {
        _searchHistory.value = searchHistory
        // When history is disabled, a non-empty history leaves an uninitialized screen unchanged.
        if (state == UNINITIALIZED && searchHistory.isNotEmpty() && isHistoryEnabled) {
            setState(HISTORY)
        } else if (state == HISTORY && searchHistory.isEmpty() ||
                state == UNINITIALIZED && searchHistory.isEmpty()) {
            _emptyMessage.value = R.string.search_history_empty
            setState(EMPTY)
        }
    }

    /**
     * Called when the user taps the search bar.
     */
    override fun onSearchBarTapped() {
        // Tapping the bar is logged as a scroll event.
        analytics.trackEvent(AnalyticsTracker.SearchResultsScrolledEvent())
    }

    /**
     * Called when the text in the search bar changes.
     *
     * @param text The new search text
     */
    override fun onSearchTextChanged(text: String) {
        searchTextSubject.onNext(text)
    }

    /**
     * Called when a search suggestion is picked by the user. The suggestion's text is added
     * to the search history.
     *
     * @param suggestion The search suggestion that was clicked
     */
    override fun onSearchSuggestionClicked(suggestion: MatchCandidate) {
        // Add the suggestion text to the search history
        addToSearchHistory(suggestion.key)

        analytics.trackEvent(AnalyticsTracker.SearchSuggestedEvent())
    }

    /**
     * Called when the user explicitly submits a query. Saves the query in the search history.
     *
     * @param searchText The search query text
     */
    override fun onSearchSubmitted(searchText: String) {
        addToSearchHistory(searchText)

        analytics.trackEvent(AnalyticsTracker.SearchRecentEvent())
    }

    /**
     * Called when a search result item is tapped.
     *
     * @param entityId The ID of the clicked item
     * @param entityName The name of the clicked item
     */
    override fun onSearchResultClicked(entityId: String, entityName: String) {
        // Publish the ID of the clicked item
        historyClickEvents.value = entityId

        // Add current search text to search history if not null
        searchTextSubject.value?.let { addToSearchHistory(it) }

        analytics.trackEvent(AnalyticsTracker.SearchResultSelectedEvent())
    }

    /**
     * With history enabled this never switches to RESULTS. It only falls back to history or the
     * empty state when the list is empty.
     */
    protected fun setResults(results: List<ScoredEntity<T>>) {
        this.results.value = results

        if (isHistoryEnabled) {
            updateHistoryState()
        } else {
            updateResultsState()
        }
    }

    override fun refreshSearch() {
        // Refreshing only records the current text in history.
        searchTextSubject.value?.let { addToSearchHistory(it) }
    }

    override fun onScreenResumed() {
        // The flag makes the close event fire once per search made since the last resume.
        if (notifyOnResume) {
            closeEvent.sendNull()
            notifyOnResume = false
        }
    }

    protected abstract val isHistoryEnabled: Boolean
    protected abstract fun saveSearchHistory(searchHistory: List<String>)
    protected abstract val emptyResultsMessageRes: Int

    /**
     * Setting the same state again is a no-op. Each branch writes all three flags so that only one
     * panel is ever visible.
     */
    private fun setState(newState: SearchState) {
        if (state == newState)
            return

        state = newState
        when (newState) {
            RESULTS -> {
                _historyVisible.value = false
                _emptyStateVisible.value = false
                _resultsVisible.value = true
            }
            HISTORY -> {
                _emptyStateVisible.value = false
                _resultsVisible.value = false
                _historyVisible.value = true
            }
            EMPTY -> {
                _resultsVisible.value = false
                _historyVisible.value = false
                _emptyStateVisible.value = true
            }
            UNINITIALIZED -> {
                _resultsVisible.value = false
                _historyVisible.value = false
                _emptyStateVisible.value = false
            }
        }
    }
}
