package com.google.cloud.next.speakerlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SpeakerClickedEvent
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.result.Success
import com.google.cloud.next.search3.ScoredEntity
import com.google.cloud.next.search3.SearchResultSource
import com.google.cloud.next.speaker.SpeakerComparator
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.speakers.SpeakerFilter
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.speakers.list.SpeakerListAdapter.ListItem
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.ui.common.view.AlphabetScroller.AlphabetScrollerListItem
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * View model for a list of speakers. Speakers come from the [searchFilterController] and are
 * mapped into list items and an alphabet index that are exposed as LiveData. The
 * [speakerRepository] is used to look up a selected speaker for analytics.
 */
class SpeakerListViewModelImpl @Inject constructor(
    asyncDataRequesterController: AlertViewModel,
    private val speakerRepository: SpeakerRepository,
    private val searchFilterController: SearchResultSource<SpeakerListItemData>,
    private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), SpeakerListViewModel {

  override val viewModel = asyncDataRequesterController

  @Volatile
  private var shouldScrollToTop = false

  override val scrollEvents = SingleEventLiveData<Unit>()
  private val speakersLiveData = MutableLiveData<List<ListItem>>()
  override val speakerList: LiveData<List<ListItem>>
    get() = speakersLiveData

  private val alphabetIndexLiveData = MutableLiveData<List<AlphabetScrollerListItem>>()
  override val alphabetLetters: LiveData<List<AlphabetScrollerListItem>>
    get() = alphabetIndexLiveData

  override val selectedSpeakerId = SingleEventLiveData<String>()

  private val searchTextSubject = BehaviorSubject.create<String>()

  init {
    disposables.add(searchFilterController)
    // Repeated identical text is dropped, so the query is only reset when it changes.
    searchTextSubject.toFlowableLatest()
        .distinctUntilChanged()
        .subscribe { searchText ->
          // Flag the list to be repositioned when the query changes.
          shouldScrollToTop = true
          searchFilterController.setQuery(searchText)
        }
        .addTo(disposables)

    searchFilterController.observeSpeakerCount()
        .distinctUntilChanged()
        .subscribe {
          // Flag the list to be repositioned when the underlying data changes.
          shouldScrollToTop = true
        }
        .addTo(disposables)
  }

  /** Simple search across all speakers. */
  override fun filterSpeakers(text: String) {
    searchTextSubject.onNext(text)
  }

  /** Loads the speakers of the given type from the search results. */
  override fun fetchSpeakers(speakerType: SpeakerFilter) {
    resetAlerts()
    searchFilterController.observeResults()
        .map { result ->
          result.mapSuccess {
            (it ?: listOf()).filter { it.entity.featured == (speakerType == SpeakerFilter.KEYNOTE) }
                .map(ScoredEntity<SpeakerListItemData>::entity)
                .buildSpeakerItems(speakerType)
          }
        }
        .distinctUntilChanged()
        .applyIOSchedulers()
        .subscribe { speakerResult ->
          if (speakerResult is Success) {
            // Results arrive on an IO thread, so values are posted rather than set.
            val speakers = speakerResult.value ?: emptyList()
            dismissAlerts()

            // Update the items in the list.
            speakersLiveData.postValue(speakers)

            // Build the alphabet index to be shown on the scroll bar.
            alphabetIndexLiveData.postValue(speakers.buildAlphabetIndex())
          } else {
            // On a non-success result, the list and index are cleared so earlier results are not
            // left on screen.
            speakersLiveData.postValue(listOf())
            alphabetIndexLiveData.postValue(listOf())
            resetAlerts()
          }
        }
        .addTo(disposables)
  }

  /**
   * Maps the list items to the entries shown in the alphabet scroll bar, based on the last name
   * initial of each speaker. An index is only built if the list holds a header or speaker item.
   */
  private fun List<ListItem>.buildAlphabetIndex(): List<AlphabetScrollerListItem> {
    val alphabetScrollerItems = arrayListOf<AlphabetScrollerListItem>()
    val utilizedAlphabetItems = mutableListOf<String>()
    // A list of only keynote items has no initials, so it yields an empty index.
    if (any { it !is ListItem.KeynoteSpeakerItem }) {
      forEachIndexed { index, listItem ->
        when (listItem) {
          is ListItem.SpeakerItem -> listItem.item.lastNameInitial
          is ListItem.Header -> listItem.item.lastNameInitial
          else -> null
        }?.toUpperCase()?.let {
          // Only the first row of each uppercase initial is kept, so the scroller jumps to that
          // row. For example, headers at rows 0 ("A") and 3 ("B") give (0, "A") and (3, "B").
          if (!utilizedAlphabetItems.contains(it)) {
            utilizedAlphabetItems += it
            alphabetScrollerItems += AlphabetScrollerListItem(index, it, false)
          }
        }
      }
    }
    return alphabetScrollerItems
  }

  /**
   * Setting the value directly requires the main thread. The analytics event is only sent if the
   * first fetch result is a non-null success.
   */
  override fun onSpeakerSelected(speakerId: String) {
    // Forward the event to the view.
    selectedSpeakerId.value = speakerId

    // Analytics
    speakerRepository.fetchSpeaker(speakerId).firstOrError()
        .getSuccessfulNonNullValue()
        .applyCommonSchedulers()
        .subscribe {
          analyticsManager.trackEvent(SpeakerClickedEvent(it.is_keynote))
        }
        .addTo(disposables)
  }

  class SpeakerNameComparator<T : SpeakerListItemData> : Comparator<T> {
    /**
     * Only letters are compared, so "O'Brien" sorts as "OBrien". A last name with no letters falls
     * back to the full string. The comparison is case-sensitive.
     */
    override fun compare(first: T, second: T): Int {
      val firstName =
        first.lastName.filter(Char::isLetter).ifEmpty { first.lastName }
      val secondName =
        second.lastName.filter(Char::isLetter).ifEmpty { second.lastName }
      return compareValues(firstName, secondName)
    }
  }

  /**
   * Converts the speakers into list items.
   *
   * Session speakers are sorted by last name and grouped under a header per last name initial,
   * unless the current event lists them ungrouped. All other results are sorted with
   * [SpeakerComparator] and listed as keynote speaker items.
   */
  private fun List<SpeakerListItemData>.buildSpeakerItems(speakerType: SpeakerFilter): List<ListItem> {
    val listItems = arrayListOf<ListItem>()
    val speakerMap = mutableMapOf<String, List<SpeakerListItemData>>()
    if (speakerType == SpeakerFilter.SESSION) {
      // With no current event loaded, session speakers are grouped.
      val event = EventRepository.currentEvent.orNull()
      if (event == null || !event.hideSpeakerSections) {
        for (speaker in sortedWith(SpeakerNameComparator())) {
          val speakerInitial = speaker.lastNameInitial
          val speakersByInitials = speakerMap[speakerInitial].orEmpty()
          speakerMap[speakerInitial] = speakersByInitials + speaker
        }

        // The map keeps insertion order, so groups appear in the order their first speaker appears
        // in the sorted list.
        speakerMap.entries.forEach { (key, values) ->
          val sortedValues = values.toMutableList()
          // The first speaker of each group is moved into the header item, so the rows that follow
          // hold the rest. The removal cannot fail: a map entry is only created when a speaker is
          // added to it.
          listItems += ListItem.Header(key, sortedValues.removeAt(0))
          sortedValues.forEach {
            listItems += ListItem.SpeakerItem(it)
          }
        }
        return listItems
      }
    }

    // With no current event the slug is null and the comparison is false.
    val isTokyo = EventRepository.currentEvent.orNull()?.slug.equals(SpeakerListViewModelImpl.TOKYO_EVENT, ignoreCase = true)
    sortedWith(SpeakerComparator(isTokyo)).forEach {
      listItems += ListItem.KeynoteSpeakerItem(it)
    }
    return listItems
  }

  companion object {
    private const val TOKYO_EVENT = "tokyo"
  }
}
