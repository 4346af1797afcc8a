/*
 * Builds the speaker filter list from three streams (the filter groups, the selected filters and
 * the search result count) and publishes each rebuilt list to filterGroupsMutable. Construction
 * registers the search source and starts the pipeline; once all three streams have emitted, any
 * new emission rebuilds the whole list. There is no auth or event input, so every filter in a
 * group is shown, and all groups use horizontal rows. setFilter and clearFilters only change the
 * selected speaker ids in the user repository, and checking a filter is reported to analytics.
 */
package com.google.cloud.next.filters

import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SpeakerFilterAppliedEvent
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.search3.SearchResultSource
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.filters.ui.FilterGroupAdapter.FilterGroupListItem
import com.google.cloud.next.filters.ui.FilterGroupAdapter.FilterGroupViewType
import com.google.cloud.next.filters.ui.FilterItemAdapter.FilterItem
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SpeakerFilterPresenter @Inject constructor(
  private val dataRequesterController: AlertViewModel,
  private val speakerRepository: SpeakerRepository,
  private val userRepository: UserRepository,
  private val searchFilterController: SearchResultSource<SpeakerListItemData>,
  private val analyticsManager: AnalyticsTracker
) : BaseFilterViewModel() {

  override val viewModel: AlertViewModel
    get() = dataRequesterController

  init {
    disposables.add(searchFilterController)
    loadSpeakerFilters()
  }

  /**
   * Replaces the whole selected set at once instead of removing ids one by one.
   */
  public override fun clearFilters() {
    userRepository.selectedSpeakerFilterIds = emptySet()
  }

  fun loadSpeakerFilters() {
    // A failed load shows an error dialog and is dropped from the stream.
    val allFiltersFlowable = speakerRepository.fetchFilterGroups()
        .filter { result ->
          when (result) {
            is Success -> true
            is Failure -> {
              showAlert(DisplayDialog.showError())
              false
            }
          }
        }
        .getSuccessfulNonNullValue()

    // Each stream is moved to the io scheduler, so the combiner and list building run there; the
    // third stream supplies the result count shown in the first row.
    val disposable = Flowables.combineLatest(
        allFiltersFlowable.observeOn(Schedulers.io()),
        speakerRepository.fetchSelectedFilters().getSuccessfulNonNullValue()
            .observeOn(Schedulers.io()),
        searchFilterController.observeSessionCount().observeOn(Schedulers.io())
    ) { allFilters, selectedFilters, resultCount ->
      updateCounts(selectedFilters)
      buildSpeakerFilterItems(allFilters, selectedFilters, resultCount)
    }
        .applyCommonSchedulers()
        .subscribe { filterGroupsMutable.value = it }

    disposables.add(disposable)
  }

  /**
   * Rows come out as a result-count row, an optional chip row of selections, then a header and a
   * horizontal group for each non-empty filter group.
   */
  private fun buildSpeakerFilterItems(
    allFilters: List<FilterGroupData>,
    selectedFilters: List<FilterData>,
    resultCount: Int
  ): List<FilterGroupListItem> {
    val listItems = mutableListOf<FilterGroupListItem>()
    listItems.add(FilterGroupListItem.ResultCount(resultCount))
    // The chip row is skipped entirely when no non-SHOW_ONLY filters are selected, because takeIf
    // yields null and the safe calls add nothing. With one selected topic and one SHOW_ONLY
    // selection, the row holds a single chip.
    selectedFilters
        .filter { it.type != FilterType.SHOW_ONLY }
        .takeIf { it.isNotEmpty() }
        ?.map { FilterItem.SelectedFilter(it) }
        ?.also { listItems.add(
            FilterGroupListItem.FilterGroup(
                R.string.filters_resultCount_plural,
                it,
                FilterGroupViewType.FLEXBOX_FILTER_GROUP
            ))
        }
    // Every filter in a group is kept, SHOW_ONLY ones included, with isChecked set when any
    // selected filter has the same value; only a group with no filters at all is skipped.
    for (group in allFilters) {
      group.filters
          .map { it.copy(isChecked = selectedFilters.any { selected -> selected.value == it.value } ) }
          .run {
            if (this.isNotEmpty()) {
              listItems.add(FilterGroupListItem.Header(group.name, group.nameRes))
              map { FilterItem.CategorizedFilter(it) }
                  .also { listItems.add(FilterGroupListItem.FilterGroup(
                      group.key,
                      it,
                      FilterGroupViewType.HORIZONTAL_FILTER_GROUP
                  )) }
            }
          }
    }
    return listItems
  }

  public override fun setFilter(
    filterData: FilterData,
    checked: Boolean
  ) {
    // Checking adds the speaker filter id and logs SpeakerFilterAppliedEvent with the filter and
    // group names; unchecking removes the id and logs nothing.
    when (checked) {
      true -> {
        userRepository.addSelectedSpeakerFilterId(filterData.value)
        analyticsManager.trackEvent(SpeakerFilterAppliedEvent(filterData.name, filterData.groupName))
      }
      false -> userRepository.removeSelectedSpeakerFilterId(filterData.value)
    }
  }
}
