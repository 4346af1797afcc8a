/*
 * Builds the agenda list for a schedule screen, either from search results for one full day or
 * from the repository's open, reservable sessions over a date range. Both paths pass their
 * sessions through buildAgendaItems, which groups them into header and session rows and picks the
 * index of a session running now, then publish the rows through LiveData. Query changes and
 * changes from observeSpeakerCount set pendingScroll, and refresh() turns that flag into a
 * one-shot scroll event to currentIndex. Until loadAgendaDay runs, currentAgendaDay is null and
 * selectSession only sets the selected id without sending analytics.
 */
package com.google.cloud.next.agenda.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.AvailableSessionsSessionClickedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.SessionClickedEvent
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.schedule.SessionStatus
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.schedule.adapter.SessionListAdapter.SessionListItem
import com.google.cloud.next.search3.SearchResultSource
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.currentLocalDate
import com.google.cloud.next.util.isAfterOrEqual
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toDateAtStartOfDay
import com.google.cloud.next.util.toFlowableLatest
import com.google.cloud.next.util.toZonedDateTime
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.rxkotlin.addTo
import java.util.Date
import javax.inject.Inject

/**
 * ViewModel for the Agenda screens.
 *
 * Shows [searchFilterController]'s results for a full day, or the open sessions of a date range
 * from [scheduleRepository], grouped by date.
 */
class AgendaViewModel @Inject constructor(
  private val asyncDataRequesterController: AlertViewModel,
  private val scheduleRepository: SessionApi,
  private val searchFilterController: SearchResultSource<UserSessionData>,
  private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), AgendaDayViewModel {

  /**
   * A BehaviorSubject keeps the latest query, so selectSession can read searchText.value to tell
   * whether a search is active.
   */
  private val searchText = BehaviorSubject.create<String>()
  /**
   * Written inside IO-scheduler subscriptions and read elsewhere, so it is volatile to make the
   * writes visible across threads.
   */
  @Volatile
  private var pendingScroll = false
  /**
   * -1 means no position has been chosen yet. buildAgendaItems replaces it with 0 or with the row
   * index of a session running now.
   */
  @Volatile
  private var currentIndex = -1
  /**
   * Set by loadAgendaDay. It selects which analytics event selectSession sends.
   */
  private var currentAgendaDay: ScheduleDateRange? = null

  private val _agendaItems = MutableLiveData<List<SessionListItem>>()
  private val scrollEvent = SingleEventLiveData<Int>()
  /**
   * Null means no empty-state text should be shown.
   */
  private val _emptyStateMessage = MutableLiveData<Int?>(null)
  private val sessionSelectedEvent = SingleEventLiveData<String>()

  init {
    // Ties the search source's disposal to this view model's disposables.
    disposables.add(searchFilterController)
    // distinctUntilChanged stops an identical query from re-running the search or requesting
    // another scroll.
    searchText
        .toFlowableLatest()
        .distinctUntilChanged()
        .applyIOSchedulers()
        .subscribe {
          pendingScroll = true
          searchFilterController.setQuery(it)
        }
        .addTo(disposables)
    // Each distinct value requests a scroll, which is emitted on the next refresh.
    searchFilterController
        .observeSpeakerCount()
        .distinctUntilChanged()
        .applyIOSchedulers()
        .subscribe { pendingScroll = true }
        .addTo(disposables)
  }

  override val viewModel: AlertViewModel get() = asyncDataRequesterController

  override val selectedSessionId: SingleEventLiveData<String>
    get() = sessionSelectedEvent

  override val currentSessionPosition: Int
    get() = currentIndex

  override val agendaItems: LiveData<List<SessionListItem>>
    get() = _agendaItems

  /**
   * Observers are notified only when the message resource actually changes. Each read of this
   * property wraps the source in a new LiveData.
   */
  override val emptyStateMessage: LiveData<Int?>
    get() = Transformations.distinctUntilChanged(_emptyStateMessage)

  private val agendaSessionEvent =
      SingleEventLiveData<ScheduleConflictAlertData>()

  override val conflictAlerts: SingleEventLiveData<ScheduleConflictAlertData>
    get() = agendaSessionEvent

  override val scrollPosition: SingleEventLiveData<Int>
    get() = scrollEvent

  /**
   * The flag is cleared after emitting, so each request produces only one scroll.
   */
  override fun refresh() {
    if (pendingScroll) {
      scrollEvent.value = currentSessionPosition
      pendingScroll = false
    }
  }

  override fun filterSessions(query: String) {
    searchText.onNext(query)
  }

  override fun selectSession(sessionId: String, sessionName: String) {
    selectedSessionId.value = sessionId
    // A full-day click reports whether filters or a search were in use. filterUsed needs a count
    // above 0 and filterMultiples a count above 1.
    when(val day = currentAgendaDay) {
      is ScheduleDateRange.FullDay -> {
        val hasSearchText = !searchText.value.isNullOrEmpty()
        analyticsManager.trackEvent(SessionClickedEvent(
          sessionName = sessionName,
          sessionId = sessionId,
          filterUsed = searchFilterController.getCount() > 0,
          filterMultiples = searchFilterController.getCount() > 1,
          searchUsed = hasSearchText,
        ))
      }
      is ScheduleDateRange.PartialDay ->
        analyticsManager.trackEvent(AvailableSessionsSessionClickedEvent(
            sessionId,
            sessionName))
      null -> {}
    }
  }

  override fun loadAgendaDay(agendaDay: ScheduleDateRange) {
    // Alerts are reset and the day is stored before loading, so clicks are attributed to the new
    // day type.
    resetAlerts()
    currentAgendaDay = agendaDay
    when (agendaDay) {
      is ScheduleDateRange.FullDay -> loadAgendaForDay(agendaDay.startDate)
      is ScheduleDateRange.PartialDay -> loadAgendaForRange(agendaDay.startDate, agendaDay.endDate,
          agendaDay.filterReserved)
    }
  }

  /**
   * mutableMapOf keeps insertion order, so groups follow each date's first appearance. For
   * example, sessions dated A, B, A give {A: [first, third], B: [second]}.
   */
  private fun groupByDate(
    sessions: List<UserSessionData>
  ): Map<String, List<UserSessionData>> {
    return sessions.fold(mutableMapOf()) { acc, session ->
      val dates = acc[session.session.date] ?: listOf()
      acc.apply { this[session.session.date] = dates + session }
    }
  }


  private fun loadAgendaForDay(date: Date) {
    // Sessions match when their start, truncated to start of day, equals this value. A session
    // starting at 14:00 on the given date is kept.
    val start = date.toDateAtStartOfDay().toZonedDateTime()
    searchFilterController.observeResults()
        .map { result -> result.mapSuccess { sessionList ->
          val filteredSessions = sessionList?.filter {
            it.entity.session.startDate.toDateAtStartOfDay().toZonedDateTime() == start
          } ?: emptyList()
          buildAgendaItems(filteredSessions.map{ it.entity }, date, true)
        }
        }
        .distinctUntilChanged()
        .applyIOSchedulers()
        .subscribe { result ->
          if (result is Success) {
            // A null success value is treated as an empty agenda.
            val agendaItems = result.value ?: listOf()
            dismissAlerts()
            _agendaItems.postValue(agendaItems)
            _emptyStateMessage.postValue(when {
              // An empty result with active filters gets the filtered message rather than the
              // generic one.
              agendaItems.isEmpty() && searchFilterController.getCount() > 0 -> R.string.sessions_emptyState_filtered
              agendaItems.isEmpty() -> R.string.sessions_emptyState
              else -> null
            })
          }
          else {
            // On a non-success result, the list is cleared and no empty-state message is shown.
            _agendaItems.postValue(emptyList())
            _emptyStateMessage.postValue(null)
            resetAlerts()
          }
        }
        .addTo(disposables)
  }

  private fun loadAgendaForRange(
    start: Date,
    end: Date,
    filterReserved: Boolean
  ) {
    scheduleRepository
        .fetchUserSessionDataForRange(start, end, SessionRepository.SessionType.SESSION)
        .getSuccessfulNonNullValue()
        .map { sessions ->
          // Filter to exclude sessions conflicting with user schedule, closed, or not approved, or
          //   already reserved, if filtering for reservations.
          sessions.filterNot {
            // && binds tighter than ||, so filterReserved only gates the Scheduled check. The
            // other three conditions always exclude a session.
            it.session.seatingAvailability != SessionStatus.OPEN ||
                it.status == ScheduleStatus.Pending ||
                !it.session.isReservable ||
                filterReserved && it.status is ScheduleStatus.Scheduled }
        }
        .map { sessions -> buildAgendaItems(sessions, start) }
        .applyCommonSchedulers()
        .subscribe { agendaItems ->
          dismissAlerts()
          // Uses value rather than postValue, which LiveData only allows on the main thread.
          _agendaItems.value = agendaItems
        }
        .addTo(disposables)
  }

  /**
   * Only the full-day path passes checkToday as true, so range views never pick a running session.
   */
  private fun buildAgendaItems(
    sessions: List<UserSessionData>,
    date: Date,
    checkToday: Boolean = false
  ): List<SessionListItem> {
    val agendaItems = mutableListOf<SessionListItem>()
    if (sessions.isNotEmpty()) {
      // Both values are lazy, so the clock and the date comparison are evaluated only when a
      // session reaches the today check.
      val currentZonedDate by lazy { Date().toZonedDateTime() }
      val isAgendaDayDateToday : Boolean by lazy {
        currentLocalDate.isEqual(date.toZonedDateTime().toLocalDate())
      }
      var todayFound = false
      // Each group adds a header row before its sessions. Row indexes therefore count headers too:
      // in [Header, S1, S2], a running S2 gives index 2.
      groupByDate(sessions).forEach { entry ->
        agendaItems += SessionListItem.Header(entry.key)
        // Sessions in a group follow their start times, then UserSessionData's natural ordering.
        entry.value.sortedWith(compareBy<UserSessionData> { it.session.startDate }.thenBy { it }).forEach { session ->
          agendaItems += SessionListItem.Session(session)
          // Scroll to the first session that is running now, if the shown day is today.
          if (checkToday && isAgendaDayDateToday && !todayFound &&
              currentZonedDate.isAfterOrEqual(session.session.startDate.toZonedDateTime()) &&
              currentZonedDate.isBefore(session.session.endDate.toZonedDateTime())) {
            // A scroll is requested only when no position existed before. Later rebuilds update
            // the index without forcing a new scroll.
            if (currentSessionPosition == -1)
              pendingScroll = true
            currentIndex = agendaItems.lastIndex
            todayFound = true
          }
        }
      }
      // With no running session and no earlier index, the position defaults to the first row. An
      // empty session list leaves currentIndex unchanged.
      if (currentSessionPosition == -1) {
        currentIndex = 0
      }
    }
    return agendaItems
  }
}
