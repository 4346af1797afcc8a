package com.google.cloud.next.appbar

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import com.google.cloud.next.search3.MatchCandidate
import com.google.cloud.next.screens.Tab

/**
 * AppBarFragment requests it with the activity as owner, so one instance serves every app bar
 * fragment in that activity. Mode and tab changes from one screen are therefore seen by the next.
 */
interface AppBarViewModel {
    /**
     * If search button is visible
     */
    val searchButtonVisible: LiveData<Boolean>

    /**
     * Current search text
     */
    val searchText: LiveData<String>

    /**
     * If search suggestions should be visible
     */
    val suggestionsVisible: LiveData<Boolean>

    /**
     * List of current search suggestions
     */
    val suggestions: LiveData<List<MatchCandidate>>

    /**
     * Tab selected
     */
    val selectedTab: LiveData<Int>

    /**
     * Navigation visibility state
     */
    val navigationVisible: LiveData<Boolean>

    /**
     * If search mode is active
     */
    val searchActive: LiveData<Boolean>

    /**
     * Hint displayed in search input
     */
    val hint: LiveData<String?>

    /**
     * If search text input has focus
     */
    val searchInputFocus: LiveData<Boolean>

    /**
     * If search view should be reseted and cleared
     * (for example when returning from inner screen)
     */
    val resetEvent: SingleEventLiveData<Unit?>

    fun consumeResetEvent()

    val hasText: LiveData<Boolean>

    /**
     * Created when a session suggestion is clicked
     */
    val sessionSelectedEvent: SingleEventLiveData<Tab?>

    val suggestionSelectedEvent: SingleEventLiveData<MatchCandidate>

    val searchExitEvent: SingleEventLiveData<Unit?>

    /**
     * AppBarFragment chooses TITLE, SEARCHABLE or SEARCH from the screen view model's type and
     * never selects NONE itself. SEARCHABLE is the only mode it passes a tab with.
     */
    enum class AppBarMode {
        TITLE,
        SEARCHABLE,
        SEARCH,
        NONE
    }

    /**
     * Set current mode configuration updates all necessary states
     */
    @MainThread
    fun setConfiguration(
        newMode: AppBarMode,
        newTab: Tab? = null
    )

    /**
     * Triggered when search input focus changes
     */
    fun onSearchFocusChanged(
        hasFocus: Boolean
    )

    /**
     * Triggered when search is exited
     */
    fun onSearchExit()

    /**
     * Triggered when search text input changes (user input or software)
     */
    fun onTextChanged(newText: String)

    /**
     * Called from UI to notify the search is completed / equivalent to pressKeyboard
     */
    fun submitQuery(text: String)

    /**
     * Overrides current suggestions
     */
    @MainThread
    fun setSuggestions(suggestions: List<MatchCandidate>)

    /**
     * Sets current tab
     */
    fun setSelectedTab(tab: Int)

    /**
     * Sets hint
     */
    fun setHint(hint: String)

    /**
     * Clears search text
     */
    fun clearSearchText()

    /**
     * Callback when suggestion is clicked that should result in list navigation
     */
    fun onSuggestionClicked(suggestion: MatchCandidate)

    /**
     * Invoked when an item from app bar is clicked
     */
    fun onMenuItemClick(itemId: Int): Boolean
}
