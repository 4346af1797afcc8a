package com.google.cloud.next.sessions

import com.google.cloud.next.contact.CalendarEventSyncer
import com.google.cloud.next.contact.ContactService
import com.google.cloud.next.data.contact.FirestoreDatasource
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.data.event.EventChronology
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.PartialEventDayData
import com.google.cloud.next.result.CalendarError
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionRepository.SessionType
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.successOnly
import com.google.cloud.next.util.toDateAtStartOfDay
import com.google.cloud.next.util.toDateString
import com.google.cloud.next.util.toLatestFlowable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Date

/**
 * Schedule logic that combines the sessions, the user's schedule and the bookmarks from the
 * Firestore datasource into the user session data.
 */
class ScheduleRepositoryImpl(
  internal val apiClient: ContactService,
  internal val firestoreDatasource: FirestoreDatasource,
  internal val calendarManager: CalendarEventSyncer,
  internal val sessionRepository: SessionRepository,
  internal val userRepository: UserRepository,
  private val eventRepository: EventRepository,
  internal val preferencesManager: UserPreferences
) : SessionApi {
  internal val disposables = CompositeDisposable()
  // shared flowables from Firestore for the schedule and the bookmarks of the current user
  private val userSchedules = firestoreDatasource.fetchUserSessions()
  private val bookmarks = firestoreDatasource.fetchBookmarkedSessionIds()

  private val _canUserReserveMeetings: BehaviorSubject<Boolean> = BehaviorSubject.create()
  /**
   * distinctUntilChanged stops repeated auth events with the same permission from re-emitting.
   */
  internal val canUserReserveMeetings = _canUserReserveMeetings.toLatestFlowable()
      .distinctUntilChanged()

  private val _userEventDates: BehaviorSubject<Result<List<EventChronology>>> =
      BehaviorSubject.create()
  private val userEventDates: Flowable<Result<List<EventChronology>>> =
      _userEventDates.toLatestFlowable()
          .distinctUntilChanged()

  internal val _userSessions: BehaviorSubject<Result<List<UserSessionData>>> =
      BehaviorSubject.create()
  private val userSessions: Flowable<Result<List<UserSessionData>>> =
      _userSessions.toLatestFlowable()
          .distinctUntilChanged()

  private val _currentUserSessions: BehaviorSubject<List<UserSessionData>> =
      BehaviorSubject.create()
  private val currentUserSessions: Flowable<List<UserSessionData>> =
      _currentUserSessions.toLatestFlowable()
          .distinctUntilChanged()

  init {
    // track whether the signed-in user can reserve meetings
    disposables += userRepository.userAuthStateFlowable
        .applyIOSchedulers()
        .subscribe {
          // Other auth states emit nothing, so the subject keeps the last value it held before the
          // user signed out.
          if (it is AuthState.Authenticated){
            _canUserReserveMeetings.onNext(it.user.hasAdminPermissions())
          }
        }
    //Set timezone of calendar manager based on the timezone of the event
    disposables += eventRepository.fetchCurrentEvent()
        .applyIOSchedulers()
        .subscribe {
          // On a Failure or a null event, the calendar time zone is left unchanged.
          when (it) {
            is Success -> {
              if (it.value != null) {
                calendarManager.setTimeZone(it.value.timeZone)
              } else {
                Timber.b("Failed to get timezone from null event")
              }
            }
            is Failure -> {
              Timber.b( "Failed to get timezone from event")
            }
          }
        }

    // combine the sessions, schedules, bookmarks and auth state into the user session data
    val sessionObservable = sessionRepository.fetchSessions(SessionType.ALL)
    val userAuthStateObservable = userRepository.userAuthStateFlowable

    // combineLatest waits until all four sources have emitted once. distinctUntilChanged on each
    // source stops identical re-emissions from rebuilding the combined data.
    disposables += Flowable.combineLatest(
        sessionObservable.distinctUntilChanged().observeOn(Schedulers.io()),
        userSchedules.distinctUntilChanged().observeOn(Schedulers.io()),
        bookmarks.distinctUntilChanged().observeOn(Schedulers.io()),
        userAuthStateObservable.distinctUntilChanged().observeOn(Schedulers.io()),
        UserSessionCombiner(this)
    )
        .applyIOSchedulers()
        .subscribe()

    disposables += Flowables.combineLatest(
        fetchUserSchedules().successOnly().distinctUntilChanged(),
        eventRepository.fetchCurrentEventDates(true).successOnly().distinctUntilChanged(),
        { userSchedules, eventDates ->
          val userEventDatesStartOfDay = eventDates.map { it.start.toDateAtStartOfDay().toDateString() to it }.toMap()
          val userSchedulesStartOfDay =
            userSchedules.map { it.session.startDate.toDateAtStartOfDay().toDateString() to  PartialEventDayData(it.session.startDate.toDateAtStartOfDay()) }
              .toMap()
          // event dates take precedence over the days derived from the scheduled sessions
          val combined =
            HashSet(userEventDatesStartOfDay.keys + userSchedulesStartOfDay.keys).map {
              // Every key comes from one of the two maps, so a day from the event dates wins and a
              // day known only from the schedule falls back to a PartialEventDayData. The list
              // order follows the HashSet, not the calendar.
              val result =
                userEventDatesStartOfDay[it] ?: userSchedulesStartOfDay[it]
              if (result != null) {
                return@map result
              }
              return@map null
            }.filterNotNull().toList()

          // successOnly drops Failure results, so dates are posted only once both the schedule and
          // the event dates have succeeded at least once. A later failure leaves the last posted
          // dates in place.
          _userEventDates.onNext(Success(combined))
        }
    )
        .applyIOSchedulers()
        .subscribe()

    // combine the user session data with the schedules of the current user
    disposables += Flowables.combineLatest(
        fetchUserSessionData().successOnly(),
        fetchUserSchedulesForCurrentUser().successOnly(),
        { sessions, userSchedules ->
          // extract the unique set of session ids that are included in the schedule
          val sessionIds = userSchedules.map(SessionIdExtractor)
              .toSet()
          // filter the sessions that only contain the session id of an item in the schedule
          val userSessions = sessions.filter { sessionIds.contains(it.session.sessionId) }
          // post the sessions in the schedule of the current user
          _currentUserSessions.onNext(userSessions)
        }
    )
        .applyIOSchedulers()
        .subscribe()
  }

  override fun addSessionToBookmarks(
    sessionId: String,
    reportErrors: Boolean
  ): Single<Result<Unit>> {
    return Single.create { emitter ->
      try {
        if (!emitter.isDisposed) {
          // The inner subscription is held by the repository's disposables, not by the emitter.
          // Disposing the returned Single therefore does not cancel the Firestore write.
          disposables += firestoreDatasource.addSessionToBookmarks(sessionId)
              .applyIOSchedulers()
              .subscribe(
                  {
                    // emit a success status back to the client
                    // and optionally report an error if specified
                    emitter.onSuccess(it)
                    if (it is Failure && reportErrors) {
                      // unwrap the error object and reason from the result wrapper
                      val (err) = it
                      Timber.b((err))
                    }
                  },
                  { emitter.onError(it) }
              )
        }
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }

  override fun addSessionToSchedule(
    scheduleReservation: Reservation,
    sessionIdsForRemoval: List<String>,
    runTransaction: Boolean,
    reportErrors: Boolean
  ) =
      when (scheduleReservation) {
        is SessionReservation -> addSessionToSchedule(
            scheduleReservation,
            sessionIdsForRemoval,
            runTransaction,
            reportErrors
        )
        is OfficeHoursReservation -> addOfficeHoursSessionToSchedule(
            scheduleReservation,
            sessionIdsForRemoval,
            runTransaction,
            reportErrors
        )
      }

  override fun calendarSync(
    forceSync: Boolean
  ): Single<List<FetchState>> =
    Single.create(CalendarSyncOnSubscribe(this, forceSync))

  override fun calendarSyncJob(): Single<List<FetchState>> {
    // When calendar sync is disabled, the timestamp is left untouched and an empty list is
    // returned.
    return (if (preferencesManager.allowCalendarSync) {
      // check when the last sync took place
      val calendarSyncInterval = preferencesManager.calendarSyncInterval
      // Elapsed milliseconds since the last sync. For example, with a 3_600_000 interval and a
      // sync 600_000 ms ago, no sync runs and an empty list is returned.
      val lastSyncFromNow = System.currentTimeMillis() - preferencesManager.lastCalendarSyncTimestamp()
      // check if the sync interval has passed since the last sync
      if (lastSyncFromNow >= calendarSyncInterval) {
        // The timestamp is written before the sync runs, so a failed sync still waits a full
        // interval before the next attempt.
        updateLastCalendarSyncTimeStamp()
        // sync the calendar
        calendarSync(
          true
        )
      } else {
        // do not perform a sync if there has not been enough time since the last one
        Single.just<List<FetchState>>(
          emptyList<FetchState>()
        )
      }
    } else {
      // if the calendar is turned off
      Single.just<List<FetchState>>(
        emptyList<FetchState>()
      )
    })
  }

  override fun fetchBookmarkedSessionsForDay(date: Date): Flowable<Result<List<SessionDetail>>> {
    // query the sessions collection for all the sessions that happen on this specified day
    // then filter that list for the specific sessions that match.
    val sessionObservable = sessionRepository.fetchSessions(date, SessionType.SESSION)
        .filter(SuccessScheduleFilter)
        .map(SuccessScheduleCast)
        .map(SuccessScheduleUnwrap)
    // retrieves a complete list of the session ids that have been bookmarked
    val bookmarksObservable = fetchUserBookmarksForCurrentUser()
        .filter(SuccessResourceFilter)
        .map(SuccessResourceCast)
        .map { res -> res.value }

    // Failures from either source are filtered out, so nothing is emitted until both have
    // succeeded at least once.
    return Flowable.combineLatest(
        sessionObservable,
        bookmarksObservable,
        ScheduleIdJoiner()
    ).map(WrapScheduleListMapper)
  }

  override fun fetchOfficeHoursSessions(): Flowable<Result<List<UserSessionData>>> {
    return fetchUserSessionDataFor().map(OfficeHourMapper)
  }

  override fun fetchOfficeHoursSessionsForDay(
    forDay: Date,
    currentUserId: String?
  ): Flowable<Result<List<UserSessionData>>> {
    // The result is recomputed whenever the attendee type or the day's session data changes.
    return Flowable.combineLatest(
        userRepository.attendeeTypeFlowable,
        fetchUserSessionDataForDay(forDay),
        SessionFilterCombiner(currentUserId)
    )
  }

  override fun fetchUserEventDates(): Flowable<Result<List<EventChronology>>> {
    return userEventDates
  }

  override fun fetchUserSchedules(): Flowable<Result<List<UserSessionData>>> {
    return currentUserSessions.map(ListResultMapper)
  }

  override fun fetchUserSchedulesForDay(date: Date) =
      currentUserSessions.map(SessionsOnDateFilter(date))
          .map(SessionsOnDayMapper)

  override fun fetchUserSessionData(entityTypes: SessionType) =
      fetchUserSessionDataFor(entityTypes)

  override fun fetchUserSessionDataForDay(date: Date, entityTypes: SessionType) =
      fetchUserSessionDataFor(date, entityTypes)

  override fun fetchUserSessionDataForId(sessionId: String) =
      fetchUserSessionDataForIds(listOf(sessionId)).map(FirstSessionMapper)

  override fun fetchUserSessionDataForIds(sessionIds: List<String>) =
      getSessionsFlowable().map(SessionIdsMapper(sessionIds))

  override fun fetchUserSessionDataForRange(
    startDate: Date,
    endDate: Date,
    entityTypes: SessionType
  ) =
      fetchUserSessionDataFor(startDate, endDate, entityTypes)

  override fun fetchUserSessionStatus(sessionId: String): Flowable<ScheduleStatus> {
    // The status is emitted only after both the conflict check and the schedule have produced a
    // success.
    return Flowable.combineLatest(
        doesSessionConflictWithSchedule(sessionId).successOnly(),
        fetchUserSchedulesForCurrentUser().successOnly(),
        SessionStatusCombiner(sessionId)
    )
  }

  override fun isSessionBookmarked(sessionId: String): Flowable<Result<Boolean>> {
    return fetchUserBookmarksForCurrentUser().map(BookmarkContainsMapper(sessionId))
  }

  override fun removeSessionFromBookmarks(
    sessionId: String,
    reportErrors: Boolean
  ): Single<Result<Unit>> {
    return Single.create { emitter ->
      try {
        if (!emitter.isDisposed) {
          disposables += firestoreDatasource.removeSessionFromBookmarks(sessionId)
              .applyIOSchedulers()
              .subscribe({
                // As with adding, a Failure result reaches the caller as a success value. Logging
                // happens only when reportErrors is set.
                emitter.onSuccess(it)

                // check if there was a problem that happened when remove a bookmark
                if (it is Failure && reportErrors) {
                  // unpack the result using this destructuring
                  val (error) = it
                  Timber.b(error)
                }
              }, { emitter.onError(it) })
        }
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }

  override fun removeSessionFromSchedule(
    sessionId: String,
    reportErrors: Boolean
  ): Single<Result<String>> {
    return Single.create(SessionRemovalSubscribe(this, sessionId))
  }

  override fun replaceSessionInSchedule(
    scheduleReservation: Reservation,
    sessionsToReplace: List<String>,
    reportErrors: Boolean
  ): Single<BookingResult> {
    return Single.create { e ->
      try {
        if (!e.isDisposed) {
          // add this session to the schedule together with the sessions to be replaced
          disposables += addSessionToSchedule(
              scheduleReservation,
              sessionsToReplace,
              runTransaction = true,
              reportErrors = reportErrors
          )
              .applyIOSchedulers()
              .subscribe(SessionOutcomeConsumer(e))
        }
      } catch (ex: Exception) {
        e.onError(ex)
      }
    }
  }

  override fun updateLastCalendarSyncTimeStamp() {
    preferencesManager.updateLastCalendarSyncTimeStamp()
  }

  private fun addOfficeHoursSessionToSchedule(
    reservation: OfficeHoursReservation,
    list: List<String>,
    runTransaction: Boolean,
    reportErrors: Boolean
  ): Single<BookingResult> {
    return Single.create(
        OfficeHoursReservationObservable(
            this,
            reservation,
            runTransaction,
            list,
            reportErrors
        )
    )
  }

  private fun addSessionToCalendar(
    session: SessionDetail
  ): Single<FetchState> {
    return Single.create {
      try {
        if (!it.isDisposed) {
          if (preferencesManager.allowCalendarSync) {
            val res = calendarManager.addEvent(session)
            // A return value of -1L from addEvent is treated as failure. Any other value means the
            // event was added, reported as Loading.
            if (res != -1L) {
              it.onSuccess(FetchState.Loading)
            } else {
              it.onSuccess(FetchState.FetchFailure(CalendarError()))
            }
          } else {
            // With calendar sync disabled, nothing is written and Idle is reported rather than a
            // failure.
            it.onSuccess(FetchState.Idle)
          }
        }
      } catch (e: Exception) {
        it.onError(e)
      }
    }
  }

  private fun addSessionToCalendar(
    sessionId: String
  ): Single<FetchState> {
    return Single.create(CalendarSyncSource(this, sessionId))
  }

  private fun addSessionToSchedule(
    reservation: SessionReservation,
    list: List<String>,
    runTransaction: Boolean,
    reportErrors: Boolean
  ): Single<BookingResult> {
    return Single.create(
        ScheduleSessionSource(
            this,
            reservation,
            runTransaction,
            list,
            reportErrors
        )
    )
  }

  internal fun buildUserSessionData(
    session: SessionDetail,
    userSchedule: UserSchedule?,
    authState: AuthState,
    sessions: List<SessionDetail>,
    isBookmarked: Boolean
  ): UserSessionData {
    // Both flags must hold. A signed-in user who cannot reserve or is not registered gets
    // Cancelled for every session, and no conflict check runs.
    val authenticated = authState.canReserveSessions && authState.isRegistered
    val scheduleStatus =
      if (authenticated) {
        if (userSchedule != null) {
          // A scheduled session carries its scan-in and survey flags from the user's schedule
          // entry.
          ScheduleStatus.Scheduled(userSchedule.has_scanned_in, userSchedule.survey_completed)
        } else {
          // a session conflicts when neither allows conflicts and it starts or ends inside
          // another session or starts at the same time
          val hasConflictingSessions = sessions.any {
            val startTime = session.instance.start_time
            val endTime = session.instance.end_time
            val startTimeB = it.instance.start_time
            val endTimeB = it.instance.end_time

            // Only a start or end falling strictly inside the other session, or two equal start
            // times, counts as a conflict. Touching endpoints do not: 10:00–11:00 against
            // 11:00–12:00 gives before() false for 11:00 vs 11:00. A session that allows schedule
            // conflicts never conflicts with anything.
            val hasConflict = !session.allows_schedule_conflicts && !it.allows_schedule_conflicts &&
                (startTime.toDate().after(startTimeB.toDate()) && startTime.toDate()
                    .before(endTimeB.toDate()) ||
                    endTime.toDate().after(startTimeB.toDate()) && endTime.toDate()
                        .before(endTimeB.toDate()) || startTime.toDate() == startTimeB.toDate())
            hasConflict
          }
          if (hasConflictingSessions) {
            // Pending marks an unscheduled session that overlaps another. Unknown means no overlap
            // was found.
            ScheduleStatus.Pending
          } else {
            ScheduleStatus.Unknown
          }
        }
      } else {
        ScheduleStatus.Cancelled
      }
    // always set up the session data
    val sessionData = session.mapDataToSessionDetailData()
    val status = session.deriveSessionState(scheduleStatus)
    // determine the attendee type that can view this session
    val vipRequired = session.vip_session_type.map { it.value }
    // Only attendee type configs whose id appears in the session's vip_session_type values are
    // kept.
    val configs = authState.attendeeTypeConfigs.filter { vipRequired.contains(it.id) }
    // only process the schedule if it exists
    val deleteId = userSchedule?.delete_id ?: ""
    return UserSessionData(sessionData, scheduleStatus, deleteId, status, configs, isBookmarked)
  }

  /**
   * Checks whether a session conflicts with the schedule of the user.
   */
  private fun doesSessionConflictWithSchedule(sessionId: String): Flowable<Result<Boolean>> {
    return fetchConflictingSessions(sessionId)
        .map(OverlapCheckMapper)
  }

  internal fun fetchConflictingSessions(sessionId: String): Flowable<Result<List<UserSessionData>>> {
    // Fetch the session data that matches the session id
    return sessionRepository.fetchSession(sessionId)
        .switchMap(
            SessionDayOverlapMapper(
                this,
                sessionId
            )
        )
  }

  private fun fetchUserBookmarksForCurrentUser(): Flowable<Result<List<String>>> {
    // reference the shared values that are retrieved from Firestore
    return bookmarks
  }

  internal fun fetchUserSchedulesForCurrentUser(): Flowable<Result<List<UserSchedule>>> {
    // reference the shared values that are retrieved from Firestore
    return userSchedules
  }

  private fun fetchUserSessionDataFor(
    entityType: SessionType = SessionType.ALL
  ): Flowable<Result<List<UserSessionData>>> {
    return getSessionsFlowable(entityType)
  }

  private fun fetchUserSessionDataFor(
    date: Date,
    entityType: SessionType = SessionType.ALL
  ): Flowable<Result<List<UserSessionData>>> {
    return getSessionsFlowable(entityType).map(SessionsForDayMapper(date))
  }

  private fun fetchUserSessionDataFor(
    startDate: Date,
    endDate: Date,
    entityType: SessionType = SessionType.ALL
  ): Flowable<Result<List<UserSessionData>>> {
    return getSessionsFlowable(entityType).map(SessionsInRangeMapper(startDate, endDate))
  }

  private fun getSessionsFlowable(
    entityType: SessionType = SessionType.ALL
  ): Flowable<Result<List<UserSessionData>>> {
    // The filter runs before distinctUntilChanged, so changes to sessions of other types do not
    // re-emit for this type.
    return userSessions.map(EntityTypeFilter(entityType))
        .distinctUntilChanged()
  }

  internal fun removeSessionFromCalendar(
    sessionId: String,
    forceRemove: Boolean = false
  ): Single<FetchState> {
    return Single.create {
      try {
        if (!it.isDisposed) {
          // forceRemove removes the event even when calendar sync is disabled.
          if (preferencesManager.allowCalendarSync || forceRemove) {
            when {
              // A count above zero means at least one event was removed. Zero is reported as a
              // CalendarError failure.
              calendarManager.removeEvent(sessionId) > 0 -> it.onSuccess(FetchState.Loading)
              else -> it.onSuccess(FetchState.FetchFailure(CalendarError()))
            }
          } else {
            it.onSuccess(FetchState.Idle)
          }
        }
      } catch (e: Exception) {
        it.onError(e)
      }
    }
  }
}
