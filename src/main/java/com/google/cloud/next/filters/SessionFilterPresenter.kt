/*
 * Builds the session filter screen's list by combining the filter groups, the selected filters,
 * the live result count, the user's auth state, and the current event and wave, then publishes
 * each rebuilt list to filterGroupsMutable. The constructor starts this pipeline, so once all six
 * sources have emitted, any later emission rebuilds the whole list. setFilter and clearFilters
 * only write selected session ids to the user repository and never touch the list themselves.
 * Checking a filter is also reported to analytics.
 */
package com.google.cloud.next.filters

import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SessionFilterAppliedEvent
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.search3.SearchResultSource
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.event.EventData
import com.google.cloud.next.filters.ui.FilterGroupAdapter.FilterGroupListItem
import com.google.cloud.next.filters.ui.FilterGroupAdapter.FilterGroupViewType
import com.google.cloud.next.filters.ui.FilterItemAdapter.FilterItem
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SessionFilterPresenter @Inject constructor(
  private val dataRequesterController: AlertViewModel,
  private val sessionRepository: SessionRepository,
  private val eventRepository: EventRepository,
  private val userRepository: UserRepository,
  private val searchFilterController: SearchResultSource<UserSessionData>,
  private val analyticsManager: AnalyticsTracker
) : BaseFilterViewModel() {

  override val viewModel: AlertViewModel
    get() = dataRequesterController

  /**
   * The search source joins the same disposables as the combined subscription, and loading starts
   * at construction, before any caller asks for filters.
   */
  init {
    disposables.add(searchFilterController)
    loadSessionFilters()
  }

  public override fun clearFilters() {
    userRepository.selectedSessionFilterIds = emptySet()
  }

  fun loadSessionFilters() {
    // A failed load shows an error dialog and is dropped from the stream.
    val allFiltersFlowable = sessionRepository.fetchFilterGroups()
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

    // combineLatest waits until every source has emitted once; after that, a single emission
    // reruns the combiner with the latest values of the other five. Each source is moved to the io
    // scheduler, so the combiner and list building run there before the result passes through
    // applyCommonSchedulers to the subscriber.
    val disposable = Flowables.combineLatest(
        allFiltersFlowable.observeOn(Schedulers.io()),
        sessionRepository.fetchSelectedFilters().getSuccessfulNonNullValue()
            .observeOn(Schedulers.io()),
        searchFilterController.observeSessionCount().observeOn(Schedulers.io()),
        userRepository.userAuthStateFlowable.observeOn(Schedulers.io()),
        eventRepository.fetchCurrentEvent().getSuccessfulNonNullValue()
            .observeOn(Schedulers.io()),
        eventRepository.fetchCurrentEventWave().getSuccessfulNonNullValue()
            .observeOn(Schedulers.io())
    ) { allFilters, selectedFilters, resultCount, userAuthState, event, wave ->
      updateCounts(selectedFilters)
      buildSessionFilterItems(
          allFilters, selectedFilters, resultCount, userAuthState, event, wave
      )
    }
        .applyCommonSchedulers()
        .subscribe { filterGroupsMutable.value = it }

    // Keeping the subscription in disposables ties its lifetime to the presenter's; each call to
    // loadSessionFilters adds one more subscription.
    disposables.add(disposable)
  }

  /**
   * Produces rows in display order: a result-count row, a flexbox group of selected chips, then a
   * header and a filter group for each non-empty filter group.
   */
  private fun buildSessionFilterItems(
    allFilters: List<FilterGroupData>,
    selectedFilters: List<FilterData>,
    resultCount: Int,
    userAuthState: AuthState,
    event: EventData,
    eventWave: Wave
  ): List<FilterGroupListItem> {
    val listItems = mutableListOf<FilterGroupListItem>()
    listItems.add(FilterGroupListItem.ResultCount(resultCount))
    // SHOW_ONLY selections are left out of the chip row, and this group is added even when no
    // chips remain, with an empty item list.
    selectedFilters
        .filter { it.type != FilterType.SHOW_ONLY }
        .map { FilterItem.SelectedFilter(it) }
        .also { listItems.add(
            FilterGroupListItem.FilterGroup(
              R.string.filters_resultCount_plural,
              it,
              FilterGroupViewType.FLEXBOX_FILTER_GROUP
            ))
        }
    // Filters of other types are always kept; a SHOW_ONLY filter stays only if matches accepts the
    // auth state, event and wave. isChecked is recomputed by value, so selected values {x} with
    // group filters x and y give x checked and y unchecked.
    for (group in allFilters) {
      group.filters
          .filter { it.type != FilterType.SHOW_ONLY || it.matches(userAuthState, event, eventWave) }
          .map { it.copy(isChecked = selectedFilters.any { selected -> selected.value == it.value } ) }
          .run {
            // A group whose filters were all dropped gets neither a header nor a group row.
            if (this.isNotEmpty()) {
              listItems.add(FilterGroupListItem.Header(group.name, group.nameRes))
              when {
                // Show-only groups render as a vertical list of ShowOnlyFilter items; all other
                // groups render as a horizontal row of CategorizedFilter items, both keyed by
                // group.key.
                group.isShowOnly() -> map { FilterItem.ShowOnlyFilter(it) }
                    .also { listItems.add(FilterGroupListItem.FilterGroup(
                        group.key,
                        it,
                        FilterGroupViewType.VERTICAL_FILTER_GROUP
                    )) }
                else -> map { FilterItem.CategorizedFilter(it) }
                    .also { listItems.add(FilterGroupListItem.FilterGroup(
                        group.key,
                        it,
                        FilterGroupViewType.HORIZONTAL_FILTER_GROUP
                    )) }
              }
            }
          }
    }
    return listItems
  }

  public override fun setFilter(
    filterData: FilterData,
    checked: Boolean
  ) {
    // Only checking is tracked, with the filter's name and group name; unchecking just removes the
    // id by value.
    when (checked) {
      true -> {
        userRepository.addSelectedSessionFilterId(filterData.value)
        analyticsManager.trackEvent(SessionFilterAppliedEvent(filterData.name, filterData.groupName))
      }
      false -> userRepository.removeSelectedSessionFilterId(filterData.value)
    }
  }
}
