/*
 * Runs speaker search by sending typed text to a SearchResultSource as its query, publishing the
 * source's filters as suggestions and its results as the result list. It also keeps the speaker
 * search history in UserRepository. All wiring happens in init, and each subscription and the
 * source itself go into disposables, so clearing disposables ends all of them together. While
 * history mode is on, meaning the text is empty and no filter is selected, incoming results are
 * replaced with an empty list.
 */
package com.google.cloud.next.speaker.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.search3.SearchResultSource
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.ContentType
import com.google.cloud.next.appbar.TypedContent
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.search2.BaseSearchViewModel
import com.google.cloud.next.search2.SearchViewModel
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SpeakerSearchViewModel @Inject constructor(
  private val asyncDataRequesterController: AlertViewModel,
  private val userRepository: UserRepository,
  private val searchFilterController: SearchResultSource<SpeakerListItemData>,
  private val analyticsManager: AnalyticsTracker
) : BaseSearchViewModel<SpeakerListItemData>(asyncDataRequesterController, analyticsManager),
  SearchViewModel<SpeakerListItemData>, TypedContent {

  override val contentType: ContentType get() {
    return ContentType.SPEAKERS
  }

  override val emptyResultsMessageRes get() = R.string.speakers_emptyState

  override val viewModel: AlertViewModel get() = asyncDataRequesterController

  override val analytics: AnalyticsTracker get() = analyticsManager

  /**
   * Always holds the speaker search menu and is never changed in this class.
   */
  private val menuResource = MutableLiveData<Int>(R.menu.menu_speaker_search)

  init {
    // The source is itself disposable and is released along with the subscriptions.
    disposables.add(searchFilterController)
    updateHistoryState()

    searchTextFlowable.applyIOSchedulers()
      .subscribe {
        // Each emitted search text becomes the source's new query.
        searchFilterController.setQuery(it)
      }.addTo(disposables)

    searchFilterController.observeFilters().applyCommonSchedulers()
      .subscribe {
        mutableSuggestions.value = it
      }.addTo(disposables)

    searchFilterController.observeResults().getSuccessfulNonNullValue().applyCommonSchedulers()
      .subscribe { results ->
        setResults(if (isHistoryEnabled) emptyList() else results)
      }.addTo(disposables)
  }

  override val menu: LiveData<Int> get() = menuResource

  /**
   * True only when the text is null or empty and no filter is counted. For example, empty text
   * with one selected filter gives false.
   */
  override val isHistoryEnabled: Boolean get() =
    searchTextSubject.value.isNullOrEmpty() && searchFilterController.getCount() == 0

  protected override fun saveSearchHistory(searchHistory: List<String>) {
    userRepository.setSpeakerSearchHistory(searchHistory)
  }

  protected fun updateHistoryState() {
    val recentSearchesCall = userRepository.fetchSpeakerSearchHistory()
      .observeOn(Schedulers.io())
    val selectedResultsCall = searchFilterController.observeSpeakerCount()
      .distinctUntilChanged()
      .doOnNext { notifyOnResume = true }
      .observeOn(Schedulers.io())

    // The filter count only triggers a re-emission of the stored history.
    val searchHistoryChangedCall = Flowables
      .combineLatest(recentSearchesCall, selectedResultsCall) { searchHistory, _ -> searchHistory }
      .applyCommonSchedulers()

    searchHistoryChangedCall
      .subscribe {
        // Each combined emission re-sends the stored history, including emissions caused only by a
        // change in the count.
        setSearchHistory(it)
      }.addTo(disposables)
  }

  override fun onSearchHistoryClicked(searchText: String) {
    // Clicking a history entry deletes that text from the stored speaker history.
    userRepository.deleteSpeakerSearchText(searchText)
  }

}
