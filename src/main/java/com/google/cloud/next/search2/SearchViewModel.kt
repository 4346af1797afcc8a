/*
 * Defines the contract for a search screen's view model. It exposes LiveData for history, results,
 * suggestions, the empty-state message and the visibility flags, plus one-shot events for closing
 * and for history clicks. The UI calls its callbacks for taps, text changes, submissions and
 * resume.
 */
package com.google.cloud.next.search2

import androidx.lifecycle.LiveData
import com.google.cloud.next.search3.MatchCandidate
import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData

interface SearchViewModel<T : Comparable<T>> : AppBarAwareViewModel {
    val historyClickEvents: SingleEventLiveData<String>
    val searchHistory: LiveData<List<String>>
    val historyVisible: LiveData<Boolean>
    val resultsVisible: LiveData<Boolean>
    val searchResults: LiveData<List<ScoredEntity<T>>>
    val emptyMessage: LiveData<Int>
    val emptyStateVisible: LiveData<Boolean>
    val suggestions: LiveData<List<MatchCandidate>>
    val closeEvent: SingleEventLiveData<Unit>
    fun onSearchBarTapped()
    fun onSearchSubmitted(text: String)
    fun onSearchTextChanged(text: String)
    fun onSearchHistoryClicked(text: String)
    fun onSearchSuggestionClicked(suggestion: MatchCandidate)
    fun refreshSearch()
    fun onScreenResumed()
    /**
     * entityName has a default, so callers that only know the ID may leave it out.
     */
    fun onSearchResultClicked(entityId: String, entityName: String = "")

    /**
     * These are the screen modes that drive which visibility flag is true. UNINITIALIZED is the
     * mode before any history or results arrive, and in it all three flags are false.
     */
    enum class SearchState {
        HISTORY,
        RESULTS,
        EMPTY,
        UNINITIALIZED
    }
}
