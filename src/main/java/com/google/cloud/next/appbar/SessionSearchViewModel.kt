/*
 * Backs the app bar's search and navigation UI with LiveData fields that the view observes.
 * setConfiguration stores a mode and a target tab and derives from them whether navigation, the
 * search button, the search field and suggestions show. The text, focus and suggestion callbacks
 * then update those same fields. clearSearchText and onSearchFocusChanged read the stored mode, so
 * setConfiguration has to run before their results match the screen. One-shot signals go through
 * SingleEventLiveData, so each value reaches its observer once.
 */
package com.google.cloud.next.appbar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.google.cloud.next.R
import com.google.cloud.next.screens.Tab
import com.google.cloud.next.appbar.AppBarViewModel.AppBarMode
import com.google.cloud.next.search3.MatchCandidate
import javax.inject.Inject

class SessionSearchViewModel @Inject constructor() : ViewModel(), AppBarViewModel {
  override val navigationVisible = MutableLiveData<Boolean>()
  override val searchButtonVisible = MutableLiveData<Boolean>()
  /**
   * Fires with the tab stored by setConfiguration when the search field gains focus outside SEARCH
   * mode, and the value may be null.
   */
  override val sessionSelectedEvent = SingleEventLiveData<Tab?>()
  override val searchActive = MutableLiveData<Boolean>()

  private val searchInputFocusData = MutableLiveData<Boolean>()
  private val hintText = MutableLiveData<String?>()
  private val searchTextData = MutableLiveData<String>("")
  override val hasText = MutableLiveData<Boolean>()
  override val searchExitEvent = SingleEventLiveData<Unit?>()

  /**
   * Set by onTextChanged and cleared by consumeResetEvent, so one reset is sent for any run of
   * edits between two consume calls.
   */
  private var textPending: Boolean = false
  override val selectedTab = MutableLiveData<Int>()

  override val suggestionsVisible = MutableLiveData<Boolean>()
  override val suggestions = MutableLiveData<List<MatchCandidate>>()

  override val resetEvent = SingleEventLiveData<Unit?>()
  override val suggestionSelectedEvent = SingleEventLiveData<MatchCandidate>()

  private var pendingTarget: Tab? = null

  /**
   * Starts as NONE, so clearSearchText and onSearchFocusChanged treat the bar as outside search
   * mode until setConfiguration runs.
   */
  private var mode = AppBarMode.NONE

  override val hint: LiveData<String?> get() = hintText
  /**
   * Each read builds a new distinctUntilChanged wrapper, so a caller should observe one instance
   * rather than read the property again. Repeated equal values are dropped.
   */
  override val searchInputFocus: LiveData<Boolean> get() = Transformations.distinctUntilChanged(searchInputFocusData)
  override val searchText: LiveData<String> get() = Transformations.distinctUntilChanged(searchTextData)

  override fun setSelectedTab(index: Int) {
    selectedTab.value = index
  }

  override fun setHint(hint: String) {
    hintText.value = hint
  }

  override fun clearSearchText() {
    searchTextData.value = ""
    // Outside of search mode, return to the navigation UI
    if (mode != AppBarMode.SEARCH) {
      searchActive.value = false
      searchButtonVisible.value = true
      navigationVisible.value = true
    }
  }

  override fun setSuggestions(sessionMatchCandidates: List<MatchCandidate>) {
    suggestions.value = sessionMatchCandidates
    // An empty list is still stored, but it hides the suggestion panel.
    suggestionsVisible.value = sessionMatchCandidates.isNotEmpty()
  }

  override fun onSuggestionClicked(sessionMatchCandidate: MatchCandidate) {
    // searchTextData is set before the event fires, so observers already see the chosen query.
    submitQuery(sessionMatchCandidate.key)
    suggestionSelectedEvent.value = sessionMatchCandidate
  }

  override fun onSearchExit() {
    searchInputFocusData.value = false
    // Null is still delivered once, because SingleEventLiveData marks any value it is set to as
    // pending.
    searchExitEvent.value = null
  }

  override fun submitQuery(query: String) {
    searchTextData.value = query
    // Submitting also clears input focus, and suggestion clicks get the same effect through
    // onSuggestionClicked.
    searchInputFocusData.value = false
  }

  override fun onTextChanged(query: String) {
    // Records that typing happened, so the next consumeResetEvent emits a reset.
    textPending = true
    hasText.value = query.isNotEmpty()
    searchTextData.value = query
  }

  override fun onSearchFocusChanged(hasFocus: Boolean) {
    if (hasFocus && mode != AppBarMode.SEARCH) {
      // The target is sent before focus is updated, so observers see the event first. In SEARCH
      // mode, gaining focus sends nothing.
      sessionSelectedEvent.value = pendingTarget
    }
    searchInputFocusData.value = hasFocus
  }
  override fun onMenuItemClick(itemId: Int): Boolean {
    // Returns true only for the search action, which focuses the input, and leaves other ids to
    // the caller.
    return when (itemId) {
      R.id.action_search -> {
        searchInputFocusData.value = true
        true
      }
      else -> false
    }
  }

  override fun setConfiguration(appBarMode: AppBarMode, targetPane: Tab?) {
    mode = appBarMode
    pendingTarget = targetPane

    when (appBarMode) {
      AppBarMode.SEARCH -> {
        searchActive.value = true
        // searchActive was just set to true, so this always yields false and navigation is hidden
        // in SEARCH.
        navigationVisible.value = searchActive.value == false
        searchButtonVisible.value = false
        // Suggestions kept from earlier show again if any exist; for example, a stored list of 3
        // makes this true.
        suggestionsVisible.value = !(suggestions.value.isNullOrEmpty())
      }
      AppBarMode.TITLE -> {
        searchInputFocusData.value = false
        searchActive.value = false
        navigationVisible.value = true
        searchButtonVisible.value = false
        suggestionsVisible.value = false
        // Clearing the list stops a later switch to SEARCH from showing old suggestions.
        suggestions.value = listOf()
      }
      AppBarMode.SEARCHABLE -> {
        searchInputFocusData.value = false
        // Search stays active while text remains. Text "ai" gives active true and hides navigation
        // and the search button, while empty or null text shows both.
        searchActive.value = !(searchTextData.value.isNullOrEmpty())
        navigationVisible.value = searchActive.value == false
        searchButtonVisible.value = searchActive.value == false
        suggestionsVisible.value = false
        suggestions.value = listOf()
      }
      else -> {
        searchActive.value = false
        searchInputFocusData.value = false
        navigationVisible.value = false
        searchButtonVisible.value = false
        suggestionsVisible.value = false
        suggestions.value = listOf()
      }
    }
  }

  override fun consumeResetEvent() {
    // Sends a reset only if onTextChanged ran since the last call, so repeated calls without
    // typing do nothing.
    if (textPending) {
      resetEvent.sendNull()
      textPending = false
    }
  }
}
