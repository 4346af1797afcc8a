/*
 * Turns the sessions, the current user's schedule entries, the bookmarked session ids and the auth
 * state into per-session UserSessionData, and serves filtered views of it by day, range, ids and
 * entity type. It also provides the bookmark, booking and calendar write operations. The init
 * block starts combineLatest pipelines that push into BehaviorSubjects (_userSessions,
 * _userEventDates, _currentUserSessions), and the fetch methods read those subjects through
 * toFlowableLatest and distinctUntilChanged, so they emit nothing until the matching pipeline has
 * produced a value. Writes are Single.create sources whose inner subscriptions are added to the
 * shared CompositeDisposable; bookmarks are written to Firestore first and then to the API client,
 * while bookings check the session's schedule status before choosing between reporting conflicts
 * and calling the server. Conflicts are derived in buildUserSessionData and read back through
 * fetchUserSessionStatus, which the booking sources use.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.contact.CalendarEventSyncer
import com.google.cloud.next.contact.ContactService
import com.google.cloud.next.contact.SessionApi as FirestoreDatasource
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.TimedEvent
import com.google.cloud.next.data.event.config.PartialEventDayData
import com.google.cloud.next.result.CalendarError
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionRepository.SessionType
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.successOnly
import com.google.cloud.next.util.toDateAtStartOfDay
import com.google.cloud.next.util.toDateString
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import com.google.cloud.next.config.params.AddOfficeHoursWebRequest
import com.google.cloud.next.result.UnknownError
import com.google.cloud.next.util.toZonedDateTime
import com.google.cloud.next.util.isAfterOrEqual
import com.google.cloud.next.util.isBeforeOrEqual
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.Maybes
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import java.util.Date
import javax.inject.Inject

/**
 * Schedule logic that combines the sessions, the user's schedule and the bookmarks from the
 * Firestore datasource into the user session data.
 */
class ScheduleRepositoryImpl @Inject constructor(
  internal val apiClient: ContactService,
  internal val firestoreDatasource: FirestoreDatasource,
  internal val calendarManager: CalendarEventSyncer,
  internal val sessionRepository: SessionRepository,
  internal val userRepository: UserRepository,
  private val eventRepository: EventRepository,
  internal val preferencesManager: UserPreferences
) : SessionApi {
  /**
   * Holds every subscription started in init and by the write sources, including inner ones.
   * Because those are not tied to the caller's emitter, a started write keeps running even after
   * the caller disposes its Single.
   */
  internal val disposables = CompositeDisposable()
  // shared flowables from Firestore for the schedule and the bookmarks of the current user
  private val userSchedules = firestoreDatasource.fetchUserSessions()
  /**
   * Every call to fetchUserBookmarksForCurrentUser returns this same Flowable instance rather than
   * building a new Firestore query.
   */
  private val bookmarks = firestoreDatasource.fetchBookmarkedSessionIds()

  /**
   * Created with no initial value, so canUserReserveMeetings emits nothing until an Authenticated
   * state arrives. The office-hours booking waits on its firstElement until then.
   */
  private val _canUserReserveMeetings: BehaviorSubject<Boolean> = BehaviorSubject.create()
  /**
   * distinctUntilChanged drops repeats when the auth state re-emits with the same flag.
   */
  internal val canUserReserveMeetings = _canUserReserveMeetings.toFlowableLatest()
      .distinctUntilChanged()

  /**
   * Written only by the event-dates pipeline in init, and always with a Success. Until both the
   * user's schedules and the event dates have produced a value, fetchUserEventDates emits nothing.
   */
  private val _userEventDates: BehaviorSubject<Result<List<TimedEvent>>> =
      BehaviorSubject.create()
  /**
   * Late subscribers get the latest day list from the BehaviorSubject; equal lists are not
   * re-emitted.
   */
  private val userEventDates: Flowable<Result<List<TimedEvent>>> =
      _userEventDates.toFlowableLatest()
          .distinctUntilChanged()

  /**
   * Written by UserSessionCombiner each time sessions, schedule entries, bookmarks or auth state
   * change. Every getSessionsFlowable-based view and fetchSessionsInRange or fetchSessionsOnDate
   * derives from it.
   */
  internal val _userSessions: BehaviorSubject<Result<List<UserSessionData>>> =
      BehaviorSubject.create()
  /**
   * distinctUntilChanged compares Results by equals, so a recomputation that yields an equal list
   * is not passed downstream.
   */
  private val userSessions: Flowable<Result<List<UserSessionData>>> =
      _userSessions.toFlowableLatest()
          .distinctUntilChanged()

  /**
   * Holds only the UserSessionData whose session id appears in the current user's schedule
   * entries. It is a plain list because the pipeline writes only values that have already been
   * unwrapped.
   */
  private val _currentUserSessions: BehaviorSubject<List<UserSessionData>> =
      BehaviorSubject.create()
  /**
   * Source for fetchUserSchedules and fetchUserSchedulesForDay, and through fetchUserSchedules
   * also for the event-dates pipeline.
   */
  private val currentUserSessions: Flowable<List<UserSessionData>> =
      _currentUserSessions.toFlowableLatest()
          .distinctUntilChanged()

  /**
   * The subscriptions start at construction. The event-dates pipeline reads currentUserSessions,
   * which is only filled by the last pipeline below. Because the subjects replay their latest
   * value, this order loses nothing: the event-dates pipeline simply waits until the last one has
   * posted.
   */
  init {
    // track whether the signed-in user can reserve meetings
    disposables += userRepository.userAuthStateFlowable
        .applyIOSchedulers()
        .subscribe {
          // Any other auth state is ignored, so the subject keeps the flag it last held.
          if (it is AuthState.Authenticated){
            _canUserReserveMeetings.onNext(it.canReserveMeetings)
          }
        }
    //Set timezone of calendar manager based on the timezone of the event
    disposables += eventRepository.fetchCurrentEvent()
        .applyIOSchedulers()
        .subscribe {
          // A Success with a null event and a Failure are only logged. In both cases the calendar
          // manager keeps whatever time zone it already had.
          when (it) {
            is Success -> {
              if (it.value != null) {
                calendarManager.setTimeZone(it.value.timeZone)
              } else {
                Timber.d("Failed to get timezone from null event")
              }
            }
            is Failure -> {
              Timber.d( "Failed to get timezone from event")
            }
          }
        }

    // combine the sessions, schedules, bookmarks and auth state into the user session data
    val sessionObservable = sessionRepository.fetchSessions(SessionType.ALL)
    // This is the same flowable that feeds the reservation flag above. Here it drives the
    // per-session status, because buildUserSessionData reads canReserveSessions and isRegistered
    // from it.
    val userAuthStateObservable = userRepository.userAuthStateFlowable

    // combineLatest first fires once all four sources have emitted, and after that on any change,
    // rebuilding the whole list each time. UserSessionCombiner returns Unit and writes to
    // _userSessions as a side effect, so subscribe() only keeps the chain alive. The per-source
    // distinctUntilChanged avoids rebuilding when a source re-emits an equal value.
    disposables += Flowable.combineLatest(
        sessionObservable.distinctUntilChanged().observeOn(Schedulers.io()),
        userSchedules.distinctUntilChanged().observeOn(Schedulers.io()),
        bookmarks.distinctUntilChanged().observeOn(Schedulers.io()),
        userAuthStateObservable.distinctUntilChanged().observeOn(Schedulers.io()),
        UserSessionCombiner()
    )
        .applyIOSchedulers()
        .subscribe()

    // Derives the calendar days the user has activity on. These are the configured event dates
    // plus the start days of the sessions in the user's schedule. The pipeline refires whenever
    // either input changes.
    disposables += Flowables.combineLatest(
        fetchUserSchedules().getSuccessfulNonNullValue().distinctUntilChanged(),
        eventRepository.fetchCurrentEventDates(true).getSuccessfulNonNullValue().distinctUntilChanged(),
        { userSchedules, eventDates ->
          val userEventDatesStartOfDay = eventDates.map { it.start.toDateAtStartOfDay().toDateString() to it }.toMap()
          // The maps are keyed by the day string. If two scheduled sessions start on the same day,
          // toMap keeps the last entry, so there is one PartialEventDayData per day. Example:
          // event dates on days A and B plus sessions on days B and C give three entries: the
          // TimedEvents for A and B, and a PartialEventDayData for C.
          val userSchedulesStartOfDay =
            userSchedules.map { it.session.startDate.toDateAtStartOfDay().toDateString() to  PartialEventDayData(it.session.startDate.toDateAtStartOfDay()) }
              .toMap()
          // event dates take precedence over the days derived from the scheduled sessions
          val combined =
            HashSet(userEventDatesStartOfDay.keys + userSchedulesStartOfDay.keys).map {
              // Every key comes from one of the two maps, so one of the lookups always hits and
              // the null branch is not reached.
              val result =
                userEventDatesStartOfDay[it] ?: userSchedulesStartOfDay[it]
              if (result != null) {
                return@map result
              }
              return@map null
            }.filterNotNull().toList()

          // The list follows HashSet iteration order, not date order, so consumers that need
          // chronological days must sort it themselves.
          _userEventDates.onNext(Success(combined))
        }
    )
        .applyIOSchedulers()
        .subscribe()

    // combine the user session data with the schedules of the current user
    disposables += Flowables.combineLatest(
        fetchUserSessionData().getSuccessfulNonNullValue(),
        fetchUserSchedulesForCurrentUser().getSuccessfulNonNullValue(),
        { sessions, userSchedules ->
          // extract the unique set of session ids that are included in the schedule
          val sessionIds = userSchedules.map(UserScheduleSessionId)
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

  /**
   * The returned Result reflects only the Firestore write. The server call that follows, and its
   * rollback on failure, happen in AddBookmarkResultConsumer after the caller has already been
   * answered.
   */
  override fun addSessionToBookmarks(
    sessionId: String,
    reportErrors: Boolean
  ): Single<Result<Unit>> {
    return Single.create { emitter ->
      try {
        // A caller that disposed before subscription completes gets nothing, and no write is
        // started.
        if (!emitter.isDisposed) {
          // The inner subscription is held by the repository's disposables, not by the emitter.
          // Disposing the returned Single therefore does not cancel the Firestore write, nor the
          // server call that AddBookmarkSource starts after it.
          disposables += Single.create(AddBookmarkSource<Result<Unit>>(this, sessionId, reportErrors))
              .applyIOSchedulers()
              .subscribe(
                  {
                    // emit a success status back to the client
                    // and optionally report an error if specified
                    emitter.onSuccess(it)
                    // The result is emitted before logging, so the caller sees a Failure whether
                    // or not reportErrors is set. The flag only controls the log line.
                    if (it is Failure && reportErrors) {
                      // unwrap the error object and reason from the result wrapper
                      val (err) = it
                      Timber.d((err.rawError))
                    }
                  },
                  { emitter.onError(it) }
              )
        }
      } catch (e: Exception) {
        // Exceptions thrown while building the inner chain become an error on the returned Single
        // instead of escaping subscribe.
        emitter.onError(e)
      }
    }
  }

  /**
   * The when expression has no else branch, so these two subtypes cover every Reservation. Both
   * paths return Single<BookingResult>, and runTransaction becomes the forceAdd flag of the
   * source.
   */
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

  /**
   * The Single is lazy: CalendarSyncSubscribe runs only when the caller subscribes.
   * calendarSyncJob always passes true here.
   */
  override fun calendarSync(
    forceSync: Boolean
  ): Single<List<FetchState>> =
    Single.create(CalendarSyncSubscribe(this, forceSync))

  /**
   * Throttles the sync by elapsed milliseconds. Example: with an interval of 3,600,000 and a last
   * sync 1,000,000 ms ago, it returns an empty list and no sync runs. After 4,000,000 ms it stores
   * a new timestamp and returns the sync Single.
   */
  override fun calendarSyncJob(): Single<List<FetchState>> {
    return (if (preferencesManager.allowCalendarSync) {
      // check when the last sync took place
      val calendarSyncInterval = preferencesManager.calendarSyncInterval
      // Both operands are epoch milliseconds, so calendarSyncInterval must be in milliseconds for
      // the comparison to hold.
      val lastSyncFromNow = System.currentTimeMillis() - preferencesManager.lastCalendarSyncTimestamp()
      // check if the sync interval has passed since the last sync
      if (lastSyncFromNow >= calendarSyncInterval) {
        // The timestamp is stored when the Single is built, not when the sync finishes. A sync
        // that is never subscribed, or that fails, still restarts the interval.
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

  /**
   * Each successful bookmark result must carry a non-null list, because the !! in the map throws
   * otherwise.
   */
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
        .map { res -> res.value!! }

    // Re-emits whenever either the day's sessions or the bookmark ids change. ScheduleIdJoiner
    // combines the two, and WrapScheduleListMapper produces the final Result.
    return Flowable.combineLatest(
        sessionObservable,
        bookmarksObservable,
        ScheduleIdJoiner<List<SessionDetail>, List<String>, List<SessionDetail>>()
    ).map(WrapScheduleListMapper)
  }

  override fun fetchOfficeHoursSessions(): Flowable<Result<List<UserSessionData>>> {
    // fetchUserSessionDataFor() uses the ALL default, so OfficeHourMapper receives every session
    // type.
    return fetchUserSessionDataFor().map(OfficeHourMapper)
  }

  override fun fetchOfficeHoursSessionsForDay(
    forDay: Date,
    currentUserId: String
  ): Flowable<Result<List<UserSessionData>>> {
    // Emits only after both the attendee types and the day's sessions have a value. currentUserId
    // is handed to SessionFilterCombiner for each combination.
    return Flowable.combineLatest(
        userRepository.attendeeTypeFlowable,
        fetchUserSessionDataForDay(forDay),
        SessionFilterCombiner<List<AttendeeTypeData>, Result<List<UserSessionData>>, Result<List<UserSessionData>>>(currentUserId)
    )
  }

  override fun fetchUserEventDates(): Flowable<Result<List<TimedEvent>>> {
    // This is the shared field, so every caller sees the same latest day list.
    return userEventDates
  }

  override fun fetchUserSchedules(): Flowable<Result<List<UserSessionData>>> {
    // Inherits the wait on currentUserSessions: nothing is emitted until the init pipeline has
    // posted the user's scheduled sessions.
    return currentUserSessions.map(ListResultMapper)
  }

  /**
   * Always emits a Success, because currentUserSessions never carries a Failure.
   */
  override fun fetchUserSchedulesForDay(date: Date) =
      currentUserSessions.map(SessionsOnDateFilter(date))
          .map(SessionListWrapper)

  override fun fetchUserSessionData(entityTypes: SessionType) =
      fetchUserSessionDataFor(entityTypes)

  override fun fetchUserSessionDataForDay(date: Date, entityTypes: SessionType) =
      fetchUserSessionDataFor(date, entityTypes)

  /**
   * If the id is absent from the loaded sessions, the filtered list is empty. first() then throws
   * inside map, and that surfaces as an error on the Flowable.
   */
  override fun fetchUserSessionDataForId(sessionId: String) =
      fetchUserSessionDataForIds(listOf(sessionId)).map(FirstSessionMapper)

  /**
   * Searches across all entity types. The output keeps the order of the session list, not the
   * order of sessionIds.
   */
  override fun fetchUserSessionDataForIds(sessionIds: List<String>) =
      getSessionsFlowable().map(SessionsWithIdsMapper(sessionIds))

  override fun fetchUserSessionDataForRange(
    startDate: Date,
    endDate: Date,
    entityTypes: SessionType
  ) =
      fetchUserSessionDataFor(startDate, endDate, entityTypes)

  /**
   * Emits only once the conflict check and the schedule entries both have successful values.
   * SessionStatusCombiner then gives Pending precedence over Scheduled.
   */
  override fun fetchUserSessionStatus(sessionId: String): Flowable<ScheduleStatus> {
    return Flowable.combineLatest(
        doesSessionConflictWithSchedule(sessionId).getSuccessfulNonNullValue(),
        fetchUserSchedulesForCurrentUser().getSuccessfulNonNullValue(),
        SessionStatusCombiner(sessionId)
    )
  }

  override fun isSessionBookmarked(sessionId: String): Flowable<Result<Boolean>> {
    // Follows the shared bookmarks stream, so the Boolean updates whenever the bookmark ids
    // change.
    return fetchUserBookmarksForCurrentUser().map(BookmarkContainsMapper(sessionId))
  }

  override fun removeSessionFromBookmarks(
    sessionId: String,
    reportErrors: Boolean
  ): Single<Result<Unit>> {
    // Mirrors addSessionToBookmarks: Firestore delete first, then the server call, with the
    // bookmark re-added if the server call fails.
    return Single.create { emitter ->
      try {
        if (!emitter.isDisposed) {
          disposables += Single.create(RemoveBookmarkSource<Result<Unit>>(this, sessionId, reportErrors))
              .applyIOSchedulers()
              .subscribe({
                // The caller is answered before the optional log, so reportErrors affects only
                // logging.
                emitter.onSuccess(it)

                // check if there was a problem that happened when remove a bookmark
                if (it is Failure && reportErrors) {
                  // unpack the result using this destructuring
                  val (error) = it
                  Timber.d(error.rawError)
                }
              }, { emitter.onError(it) })
        }
      } catch (e: Exception) {
        // Setup exceptions are routed to the outer Single's error channel.
        emitter.onError(e)
      }
    }
  }

  override fun removeSessionFromSchedule(
    sessionId: String,
    reportErrors: Boolean
  ): Single<Result<String>> {
    // Builds the removal through SessionRemovalSubscribe with only this repository and the session
    // id.
    return Single.create(SessionRemovalSubscribe(this, sessionId))
  }

  override fun replaceSessionInSchedule(
    scheduleReservation: Reservation,
    sessionsToReplace: List<String>,
    reportErrors: Boolean
  ): Single<BookingResult> {
    // Delegates to addSessionToSchedule with runTransaction true. The sources therefore skip the
    // conflict branch and, when sessionsToReplace is non-empty, call the replace endpoint instead
    // of the add endpoint.
    return Single.create { e ->
      try {
        // A disposed caller starts no booking.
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
        // Setup exceptions become an error on the returned Single.
        e.onError(ex)
      }
    }
  }

  override fun updateLastCalendarSyncTimeStamp() {
    preferencesManager.updateLastCalendarSyncTimeStamp()
  }

  /**
   * runTransaction becomes forceAdd and list becomes the ids to cancel in
   * OfficeHoursReservationObservable.
   */
  private fun addOfficeHoursSessionToSchedule(
    reservation: OfficeHoursReservation,
    list: List<String>,
    runTransaction: Boolean,
    reportErrors: Boolean
  ): Single<BookingResult> {
    return Single.create(
        OfficeHoursReservationObservable(
            reservation,
            runTransaction,
            list,
            reportErrors
        )
    )
  }

  /**
   * Adds a calendar event for an already loaded session. Loading means the event was added,
   * FetchFailure means addEvent reported failure, and Idle means calendar sync is turned off.
   */
  private fun addSessionToCalendar(
    session: SessionDetail
  ): Single<FetchState> {
    return Single.create {
      try {
        if (!it.isDisposed) {
          if (preferencesManager.allowCalendarSync) {
            val res = calendarManager.addEvent(session)
            // -1L is the only value treated as failure; any other id counts as success.
            if (res != -1L) {
              it.onSuccess(FetchState.Loading)
            } else {
              it.onSuccess(FetchState.FetchFailure(CalendarError()))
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

  /**
   * Unlike the private overload, this one loads the session by id first through
   * CalendarSyncSource.
   */
  internal fun addSessionToCalendar(
    sessionId: String
  ): Single<FetchState> {
    return Single.create(CalendarSyncSource(this, sessionId))
  }

  /**
   * runTransaction is passed on as forceAdd, and list as the ids of the sessions to replace.
   */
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

  /**
   * Derives one session's status. It is Cancelled unless the user can reserve sessions and is
   * registered, Scheduled when a schedule entry exists, Pending when the session overlaps any
   * session in sessions, and Unknown otherwise. The caller passes the user's scheduled sessions as
   * sessions, and the session is not in that list when it has no entry, so it is never compared
   * with itself.
   */
  internal fun buildUserSessionData(
    session: SessionDetail,
    userSchedule: UserSchedule?,
    authState: AuthState,
    sessions: List<SessionDetail>,
    isBookmarked: Boolean
  ): UserSessionData {
    val authenticated = authState.canReserveSessions && authState.isRegistered
    val scheduleStatus =
      if (authenticated) {
        if (userSchedule != null) {
          ScheduleStatus.Scheduled(userSchedule.has_scanned_in, userSchedule.survey_completed)
        } else {
          // a session conflicts when neither allows conflicts and it starts or ends inside
          // another session or starts at the same time
          val hasConflictingSessions = sessions.any {
            // Example: A runs 10:30 to 11:00 and B runs 10:00 to 12:00. A's start is after B's
            // start and before B's end, so they conflict. With A at 10:00 to 11:00 and B at 10:30
            // to 11:30, the conflict comes from A's end falling inside B.
            val startTime = session.instance.start_time
            val endTime = session.instance.end_time
            val startTimeB = it.instance.start_time
            val endTimeB = it.instance.end_time

            // A start or end falling strictly inside the other session, a session that starts
            // earlier and ends no earlier than the other, or two equal start times, counts as a
            // conflict. Touching endpoints do not: 10:00–11:00 against 11:00–12:00 gives before()
            // false for 11:00 vs 11:00. A session that allows schedule conflicts never conflicts
            // with anything.
            val hasConflict = !session.allows_schedule_conflicts && !it.allows_schedule_conflicts &&
                (startTime.toDate().after(startTimeB.toDate()) && startTime.toDate()
                    .before(endTimeB.toDate()) ||
                    endTime.toDate().after(startTimeB.toDate()) && endTime.toDate()
                        .before(endTimeB.toDate()) ||
                    startTime.toDate().before(startTimeB.toDate()) && !endTime.toDate().before(endTimeB.toDate()) ||
                    startTime.toDate() == startTimeB.toDate())
            hasConflict
          }
          // Pending marks a conflict with the existing schedule; the booking sources turn it into
          // a Conflict result unless forced.
          if (hasConflictingSessions) {
            ScheduleStatus.Pending
          } else {
            ScheduleStatus.Unknown
          }
        }
      } else {
        // Unregistered users, or users who cannot reserve sessions, get Cancelled even if a
        // schedule entry exists.
        ScheduleStatus.Cancelled
      }
    // always set up the session data
    val sessionData = session.mapDataToSessionDetailData()
    // deriveSessionState receives the status computed above, so it sees Pending or Cancelled as
    // decided here.
    val status = session.deriveSessionState(scheduleStatus)
    // determine the attendee type that can view this session
    val vipRequired = session.vip_session_type.map { it.value }
    val configs = authState.attendeeTypeConfigs.filter { vipRequired.contains(it.id) }
    // only process the schedule if it exists
    val deleteId = userSchedule?.delete_id ?: ""
    return UserSessionData(sessionData, scheduleStatus, deleteId, status, configs, isBookmarked)
  }

  /**
   * Checks whether a session conflicts with the schedule of the user.
   */
  private fun doesSessionConflictWithSchedule(sessionId: String): Flowable<Result<Boolean>> {
    // The overlap check runs on the result of fetchConflictingSessions, so this inherits its
    // switchMap behaviour.
    return fetchConflictingSessions(sessionId)
        .map(OverlapCheckMapper)
  }

  /**
   * switchMap drops the previous overlap stream whenever the session re-emits, so results always
   * follow the latest version of the session.
   */
  internal fun fetchConflictingSessions(sessionId: String): Flowable<Result<List<UserSessionData>>> {
    // Fetch the session data that matches the session id
    return sessionRepository.fetchSession(sessionId)
        .switchMap(
            SessionDayOverlapMapper<Any, Any>(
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
    // The ALL default leaves the list unfiltered by type.
    return getSessionsFlowable(entityType)
  }

  private fun fetchUserSessionDataFor(
    date: Date,
    entityType: SessionType = SessionType.ALL
  ): Flowable<Result<List<UserSessionData>>> {
    // Filtering happens after the type filter and its distinctUntilChanged, per emission.
    return getSessionsFlowable(entityType).map(SessionsOnDayMapper(date))
  }

  private fun fetchUserSessionDataFor(
    startDate: Date,
    endDate: Date,
    entityType: SessionType = SessionType.ALL
  ): Flowable<Result<List<UserSessionData>>> {
    // Keeps only sessions that lie wholly inside the range, as SessionsInRangeMapper checks.
    return getSessionsFlowable(entityType).map(SessionsInRangeMapper(startDate, endDate))
  }

  private fun getSessionsFlowable(
    entityType: SessionType = SessionType.ALL
  ): Flowable<Result<List<UserSessionData>>> {
    // The type filter runs first, and then equal results are dropped so type-specific views do not
    // re-emit on unrelated changes.
    return userSessions.map(EntityTypeFilterHolder(entityType))
        .distinctUntilChanged()
  }

  /**
   * forceRemove bypasses the calendar preference. The booking sources pass true so that replaced
   * sessions are always removed from the calendar.
   */
  internal fun removeSessionFromCalendar(
    sessionId: String,
    forceRemove: Boolean = false
  ): Single<FetchState> {
    return Single.create {
      try {
        if (!it.isDisposed) {
          if (preferencesManager.allowCalendarSync || forceRemove) {
            when {
              // A positive count of removed events means success. A count of 0 means nothing
              // matched the id and is reported as a CalendarError.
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

    /**
     * Rebuilds every UserSessionData on each combination. A failed schedule or bookmark result is
     * treated as an empty list, so sessions then show as unscheduled and unbookmarked instead of
     * the whole result failing. Only the sessions result decides Success or Failure.
     */
    private inner class UserSessionCombiner : Function4<Result<List<SessionDetail>>, Result<List<UserSchedule>>, Result<List<String>>, AuthState, Unit> {
        override fun apply(sessions: Result<List<SessionDetail>>, userSchedules: Result<List<UserSchedule>>, bookmarkedSessionIds: Result<List<String>>, authState: AuthState) {
            _userSessions.onNext(sessions.mapSuccess { sessionList: List<SessionDetail>? ->
                val userSchedulesConverted = (userSchedules as? Success)?.value ?: listOf()
                // This is the user's scheduled sessions, used as the conflict set for every
                // session. Each session is checked against the whole list, so the cost grows with
                // sessions times entries.
                val userSessions = (sessionList ?: listOf()).filter { session: SessionDetail -> userSchedulesConverted.any { it.session_id == session.id } }
                // A bookmark failure falls back to an empty list, so each session is reported as
                // not bookmarked.
                val bookmarkedIds = (bookmarkedSessionIds as? Success)?.value ?: listOf()

                (sessionList ?: listOf()).map { session ->
                    buildUserSessionData(
                        session,
                        userSchedulesConverted.find { it.session_id == session.id },
                        authState,
                        userSessions,
                        bookmarkedIds.contains(session.id)
                    )
                }
            })
        }
    }

    /**
     * booleanValue is the conflict flag. With a conflict the result is Pending even for a
     * scheduled session; with no conflict and an entry it is Scheduled; with neither it is
     * Unknown.
     */
    private class SessionStatusCombiner(private val sessionId: String) : BiFunction<Boolean, List<UserSchedule>, ScheduleStatus> {
        override fun apply(booleanValue: Boolean, schedules: List<UserSchedule>): ScheduleStatus {
            val userSchedule: UserSchedule? = schedules.find { it.session_id == sessionId }
            return when {
                booleanValue -> ScheduleStatus.Pending
                userSchedule != null  && !booleanValue -> ScheduleStatus.Scheduled(userSchedule.has_scanned_in, userSchedule.survey_completed)
                else -> ScheduleStatus.Unknown
            }
        }
    }

    /**
     * replay().refCount() shares one upstream subscription among concurrent subscribers and
     * replays all past items to late ones. It disconnects when the last subscriber leaves. Each
     * call builds a new shared chain.
     */
    fun fetchSessionsInRange(startDate: Date, endDate: Date) = userSessions
        .map(SessionsInRangeMapper(startDate, endDate))
        .replay()
        .refCount()

    /* Keeps sessions that both start and end within the given range */
    private class SessionsInRangeMapper(private val startDate: Date, private val endDate: Date) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {
        // Both bounds are inclusive. Example: with a range of 09:00 to 17:00, a session from 09:00
        // to 10:00 is kept, and one from 16:00 to 18:00 is dropped because its end is after the
        // range.
        override fun apply(it: Result<List<UserSessionData>>) = it.mapSuccess { list: List<UserSessionData>? ->
            (list ?: listOf()).filter { userSession: UserSessionData ->
                val start = startDate.toZonedDateTime()
                val end = endDate.toZonedDateTime()
                val sessionStart = userSession.session.startDate.toZonedDateTime()
                val sessionEnd = userSession.session.endDate.toZonedDateTime()
                sessionStart.isAfterOrEqual(start) &&
                        sessionStart.isBeforeOrEqual(end) &&
                        sessionEnd.isAfterOrEqual(start) &&
                        sessionEnd.isBeforeOrEqual(end)
            }
        }
    }

    private class SessionsWithIdsMapper(private val sessionIds: List<String>) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {
        /**
         * A null success list becomes empty. Duplicate ids in sessionIds do not duplicate the
         * output.
         */
        override fun apply(result: Result<List<UserSessionData>>): Result<List<UserSessionData>> = result.mapSuccess { list: List<UserSessionData>? ->
            (list ?: listOf()).filter { sessionIds.contains(it.session.sessionId) }
        }
    }

    /**
     * A named function object so map() can pull the session id out of each schedule entry.
     */
    private object UserScheduleSessionId : (UserSchedule) -> String {
        override fun invoke(it: UserSchedule): String = it.session_id
    }

    /**
     * Shares one upstream subscription per call and replays past items, the same as
     * fetchSessionsInRange.
     */
    fun fetchSessionsOnDate(date: Date) = userSessions
        .map(SessionsOnDayMapper(date))
        .replay()
        .refCount()

    private class SessionsOnDayMapper(private val date: Date) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {
        // Both sides are truncated to the start of day, so any session starting on the same
        // calendar day matches, whatever its time of day.
        override fun apply(it: Result<List<UserSessionData>>): Result<List<UserSessionData>> = it.mapSuccess { list: List<UserSessionData>? ->
            (list ?: listOf()).filter { userSession: UserSessionData ->
                userSession.session.startDate.toDateAtStartOfDay().toZonedDateTime() ==
                        date.toDateAtStartOfDay().toZonedDateTime()
            }
        }
    }

    private class SessionsOnDateFilter(private val date: Date) : Function<List<UserSessionData>, List<UserSessionData>> {
        /**
         * Compares the two start-of-day Dates with equals, so they match only when the two
         * instants are identical.
         */
        override fun apply(sessions: List<UserSessionData>): List<UserSessionData> = sessions.filter {
            it.session.startDate.toDateAtStartOfDay() == date.toDateAtStartOfDay()
        }
    }

    private object FirstSessionMapper : Function<Result<List<UserSessionData>>, Result<UserSessionData>> {
        /**
         * A Failure keeps its nextError; only the Success branch takes the first element.
         */
        override fun apply(it: Result<List<UserSessionData>>): Result<UserSessionData> = when (it) {
            is Success -> Success((it.value ?: listOf()).first())
            is Failure -> Failure(it.nextError)
        }
    }

    private object SessionListWrapper : Function<List<UserSessionData>, Result<List<UserSessionData>>> {
        /**
         * Always wraps as Success, so this view never reports a Failure.
         */
        override fun apply(it: List<UserSessionData>): Result<List<UserSessionData>> = Success(it)
    }

    /**
     * Books an office-hours slot. forceAdd comes from runTransaction, and sessionIdsForRemoval are
     * the reservations to cancel when replacing.
     */
    private inner class OfficeHoursReservationObservable(
        private val officeHoursReservation: OfficeHoursReservation,
        private val forceAdd: Boolean,
        private val sessionIdsForRemoval: List<String>,
        private val reportErrors: Boolean
    ) : SingleOnSubscribe<BookingResult> {
        override fun subscribe(emitter: SingleEmitter<BookingResult>) {
            try {
                if (!emitter.isDisposed) {
                    // Takes the first usable office-hours session, the first status and the first
                    // reservation flag. zip calls the handler only once all three have produced an
                    // item, so the flag must have been set by an Authenticated state.
                    Maybes.zip(
                        sessionRepository.fetchSession(officeHoursReservation.id, type = SessionRepository.SessionType.OFFICE_HOURS).getSuccessfulNonNullValue().firstElement(),
                        fetchUserSessionStatus(officeHoursReservation.id).firstElement(),
                        canUserReserveMeetings.firstElement()
                    )
                        .applyIOSchedulers()
                        .subscribe(ReservationStatusHandler(emitter))
                        .addTo(disposables)
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }

        /**
         * Decides between reporting conflicts and calling the server, based on the status and the
         * forceAdd and allows_schedule_conflicts flags.
         */
        private inner class ReservationStatusHandler(private val emitter: SingleEmitter<BookingResult>) : Consumer<Triple<SessionDetail, ScheduleStatus, Boolean>> {
            override fun accept(triple: Triple<SessionDetail, ScheduleStatus, Boolean>) {
                val allowConflict = triple.first.allows_schedule_conflicts
                // Example: status Pending, conflicts not allowed and forceAdd false leads to the
                // conflict list. The same status with forceAdd true falls through to the server
                // call below.
                if (triple.second == ScheduleStatus.Pending && !allowConflict && !forceAdd) {
                    Timber.d("UserSessionStatus.Conflict || forceAdd || allowConflict $forceAdd $allowConflict ${sessionIdsForRemoval.size}")
                    // The reported conflicts exclude sessions whose status is Cancelled.
                    fetchConflictingSessions(officeHoursReservation.id)
                        .applyIOSchedulers()
                        .subscribe(
                            {
                                val result: Result<List<UserSessionData>> = it
                                when (result) {
                                    is Success -> emitter.onSuccess(BookingResult.Conflict(result.value!!.filter { it.status != ScheduleStatus.Cancelled }))
                                    is Failure -> emitter.onSuccess(BookingResult.Failure(result.nextError))
                                }
                            }, {
                                emitter.onSuccess(BookingResult.Failure(UnknownError(it)))
                            }
                        )
                        .addTo(disposables)
                } else if (triple.second == ScheduleStatus.Unknown || forceAdd || allowConflict) {
                    Timber.d("UserSessionStatus.Open || forceAdd || allowConflict $forceAdd $allowConflict ${sessionIdsForRemoval.size}")
                    // A replace happens only when forced with ids to cancel. Forced with an empty
                    // list, it is a plain add.
                    val apiCall = when {
                        /* Cancel and replace reservation */
                        forceAdd && sessionIdsForRemoval.isNotEmpty() -> apiClient.replaceOfficeHoursSessionsWith(
                            triple.first.id,
                            sessionIdsForRemoval,
                            AddOfficeHoursWebRequest.fromRequest(officeHoursReservation.request),
                            reportErrors
                        )
                        /* Add new reservation */
                        else -> apiClient.addOfficeHoursSessionToSchedule(officeHoursReservation.id, AddOfficeHoursWebRequest.fromRequest(officeHoursReservation.request), reportErrors)
                    }
                    // The calendar removals and the addition below are subscribed right after this
                    // call starts, not after it succeeds, so the calendar changes even if the
                    // booking later fails.
                    apiCall
                        .applyIOSchedulers()
                        .subscribe(
                            {
                                when (it) {
                                    is Success -> emitter.onSuccess(BookingResult.Success)
                                    is Failure -> emitter.onSuccess(BookingResult.Failure(UnknownError()))
                                }
                                emitter.onSuccess(BookingResult.Success)
                                // The user is refreshed after any server response, success or
                                // failure.
                                userRepository.refreshUser()
                            },
                            { emitter.onSuccess(BookingResult.Failure(UnknownError(it))) }
                        )
                        .addTo(disposables)
                    /* Remove cancelled sessions from calendar */
                    sessionIdsForRemoval.forEach { removeSessionFromCalendar(it, true).subscribe().addTo(disposables) }
                    /* Add current session */
                    addSessionToCalendar(triple.first).subscribe().addTo(disposables)
                }
            }
        }
    }

  /**
   * T is chosen by the caller, and the emitter is cast to SingleEmitter<Any> so the consumer can
   * emit Result values. This holds while T is Result<Unit>, as in addSessionToBookmarks.
   */
  private class AddBookmarkSource<T : Any>(
    val owner: ScheduleRepositoryImpl, val sessionId: String, val reportErrors: Boolean
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        // The Firestore write comes first; the server call is started only from its result
        // consumer.
        owner.firestoreDatasource.addBookmark(sessionId).subscribe(AddBookmarkResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }
  /**
   * The caller is answered with the local write's outcome, with a fresh FirebaseError on failure,
   * before the server call starts. That call is made even after a local failure. If it fails, the
   * bookmark is removed again. Example: a local success then a server failure means the caller
   * sees Success and the bookmarks stream later drops the id.
   */
  private class AddBookmarkResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: AddBookmarkSource<*>) : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
    override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
      when (s) {
        is Success -> {
          emitter.onSuccess(Success<Unit>())
        }
        is Failure -> {
          val e = com.google.cloud.next.result.FirebaseError()
          emitter.onSuccess(Failure(e))
        }
      }

      owner.owner.apiClient.addSessionToBookmarks(owner.sessionId, owner.reportErrors).subscribe(object : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
        override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
          when (s) {
            // Undo the local bookmark when the server call fails
            is Failure -> {
              // This rollback is fire-and-forget: its own result is neither checked nor reported.
              owner.owner.firestoreDatasource.removeBookmark(owner.sessionId).subscribe().addTo(owner.owner.disposables)
            }
            else -> {}
          }
        }
      }).addTo(owner.owner.disposables)
    }

  }

  private class RemoveBookmarkSource<T : Any>(
    val owner: ScheduleRepositoryImpl, val sessionId: String, val reportErrors: Boolean
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        // The Firestore delete comes first, and its consumer then starts the server call.
        owner.firestoreDatasource.removeBookmark(sessionId).subscribe(RemoveBookmarkResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }
  /**
   * Any non-Success local result is reported as a new FirebaseError. If the server removal fails,
   * the bookmark is written back to Firestore so both sides match again.
   */
  private class RemoveBookmarkResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: RemoveBookmarkSource<*>) : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
    override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
      when (s) {
        is Success -> {
          emitter.onSuccess(Success<Unit>())
        }
        else -> {
          val e = com.google.cloud.next.result.FirebaseError()
          emitter.onSuccess(Failure(e))
        }
      }
      owner.owner.apiClient.removeSessionFromBookmarks(owner.sessionId, owner.reportErrors).subscribe(object : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
        override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
          when (s) {
            // Restore the local bookmark when the server call fails
            is Failure -> {
              // This restore is fire-and-forget, and its outcome is not reported.
              owner.owner.firestoreDatasource.addBookmark(owner.sessionId).subscribe().addTo(owner.owner.disposables)
            }
            else -> {}
          }
        }
      }).addTo(owner.owner.disposables)
    }

  }

  /**
   * When calendar sync is off, it answers Idle right away without loading the session. The cast to
   * T holds for callers that expect FetchState.
   */
  private  class CalendarSyncSource<T : Any>(
    val owner: ScheduleRepositoryImpl,
    private val sessionId: String
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        if (!owner.preferencesManager.allowCalendarSync)
          return emitter.onSuccess(FetchState.Idle as T)
        // firstElement takes only the first emission of the session, so later updates to it are
        // ignored.
        owner.sessionRepository.fetchSession(sessionId).firstElement().applyIOSchedulers().subscribe(CalendarAddResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }

  /**
   * A Failure forwards its nextError inside FetchFailure. An addEvent id of -1L becomes a new
   * CalendarError.
   */
  private class CalendarAddResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: CalendarSyncSource<*>) : Consumer< com.google.cloud.next.result.Result<SessionDetail>> {
    override fun accept(s: com.google.cloud.next.result.Result<SessionDetail>) {
      when (s) {
        is Success ->     s.value ?.let { v ->
          val reminderId = owner.owner.calendarManager.addEvent(v)
          if (reminderId != -1L) {
            emitter.onSuccess(FetchState.Loading)
          } else {
            val error = com.google.cloud.next.result.CalendarError()
            emitter.onSuccess(FetchState.FetchFailure(error))
          }
        }
        is Failure ->{
          emitter.onSuccess(FetchState.FetchFailure(s.nextError))
        }
      }
    }

  }
  /**
   * forceAdd comes from runTransaction. sessionIdsForRemoval are replaced through the server and
   * removed from the calendar.
   */
  private class ScheduleSessionSource<T : Any>(
    val owner: ScheduleRepositoryImpl,
    val sessionReservation: SessionReservation,
    val forceAdd: Boolean,
    val sessionIdsForRemoval: List<String>,
    val reportErrors: Boolean
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        // Only successful, non-null session emissions count, and only the first of them is used.
        val sessionMaybe = owner.sessionRepository.fetchSession(sessionReservation.id).getSuccessfulNonNullValue().firstElement()
        val userSessionStatusMaybe = owner.fetchUserSessionStatus(sessionReservation.id).firstElement()
        // zip waits for both the session and its status, then hands the pair to
        // ScheduleSessionResultConsumer.
        Maybes.zip(sessionMaybe, userSessionStatusMaybe)
          .applyIOSchedulers()
          .subscribe(ScheduleSessionResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }

  /**
   * Uses the same decision as the office-hours handler, but with the plain session add and replace
   * endpoints.
   */
  private class ScheduleSessionResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: ScheduleSessionSource<*>) : Consumer<Pair<SessionDetail, ScheduleStatus>> {
    override fun accept(sessionStatusPair: Pair<SessionDetail, ScheduleStatus>) {
      val allowConflict: Boolean = sessionStatusPair.first.allows_schedule_conflicts
      // Example: Pending, conflicts not allowed and forceAdd false reports conflicts. Unknown,
      // forceAdd, or a session that allows conflicts goes to the server call.
      if (sessionStatusPair.second == ScheduleStatus.Pending && !(allowConflict) && !owner.forceAdd) {
        Timber.v("UserSessionStatus.Conflict || forceAdd || allowConflict ${owner.forceAdd} $allowConflict ${owner.sessionIdsForRemoval.size}")
        val conflictsObservable = owner.owner.fetchConflictingSessions(owner.sessionReservation.id).applyIOSchedulers()
        conflictsObservable.subscribe(object : Consumer<com.google.cloud.next.result.Result<List<UserSessionData>>> {
          override fun accept(t: com.google.cloud.next.result.Result<List<UserSessionData>>) {
            when (t) {
              is Success -> {
                // A success must carry a non-null list, or !! throws. Cancelled sessions are left
                // out of the reported conflicts.
                val nonCanceledSessions  =    t.value!!
                  .filter { s -> s.status != ScheduleStatus.Cancelled }
                emitter.onSuccess(BookingResult.Conflict(nonCanceledSessions))
              }
              is Failure -> {
                emitter.onSuccess(BookingResult.Failure(t.nextError))
              }
            }
          }
        }, object : Consumer<Throwable> {
          override fun accept(t: Throwable) {
            emitter.onSuccess(BookingResult.Failure(com.google.cloud.next.result.UnknownError(t)))
          }
        }).addTo(owner.owner.disposables)
      } else if (sessionStatusPair.second == ScheduleStatus.Unknown || owner.forceAdd || allowConflict) {
        Timber.v("UserSessionStatus.Open || forceAdd || allowConflict ${owner.forceAdd} $allowConflict ${owner.sessionIdsForRemoval.size}")
        // The replace endpoint is used only when forced and there are sessions to replace;
        // otherwise the reservation is added.
        val scheduleObservable = if (owner.forceAdd && owner.sessionIdsForRemoval.isNotEmpty()) {
          owner.owner.apiClient.replaceSessionsWith(sessionStatusPair.first.id, owner.sessionIdsForRemoval, owner.reportErrors)
        } else {
          owner.owner.apiClient.addSessionToSchedule(owner.sessionReservation.id, owner.reportErrors)
        }
        scheduleObservable.applyIOSchedulers()
          .subscribe(object : Consumer<com.google.cloud.next.result.Result<Unit>> {
            override fun accept(t: com.google.cloud.next.result.Result<Unit>) {
              when (t) {
                is Success -> emitter.onSuccess(BookingResult.Success)
                is Failure -> emitter.onSuccess(BookingResult.Failure(com.google.cloud.next.result.UnknownError()))
              }
              emitter.onSuccess(BookingResult.Success)
            }
          }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
              emitter.onSuccess(BookingResult.Failure(com.google.cloud.next.result.UnknownError(t)))
            }
          }).addTo(owner.owner.disposables)
        //Handle calendar sync
        for (sessionId in owner.sessionIdsForRemoval) {
          // force is true, so replaced sessions leave the calendar even when calendar sync is
          // turned off.
          owner.owner.removeSessionFromCalendar(sessionId, true).subscribe().addTo(owner.owner.disposables)
        }
        // The addition respects the calendar preference and resolves Idle when sync is off. Like
        // the removals, it starts before the server call finishes.
        owner.owner.addSessionToCalendar(sessionStatusPair.first).subscribe().addTo(owner.owner.disposables)
      }
    }
  }
  /**
   * Selects the entity-type filter. ALL passes the Result through unchanged, and the type filters
   * keep a Failure as it is.
   */
  private class EntityTypeFilterHolder (
    private val entityTypes: SessionRepository.SessionType
  ) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {

    override fun apply(sessionsResult: Result<List<UserSessionData>>): Result<List<UserSessionData>> {
      var result = sessionsResult
      when (entityTypes) {
        SessionRepository.SessionType.ALL -> {
          result
        }
        SessionRepository.SessionType.SESSION -> {
          result = result.mapSuccess(SessionTypeFilter)
        }
        SessionRepository.SessionType.OFFICE_HOURS -> {
          result = result.mapSuccess(OfficeHourTypeFilter)
        }
      }
      return result
    }

    /**
     * Keeps entries whose entityType is SessionType2.SESSION. A null list becomes empty.
     */
    object SessionTypeFilter : Function1<List<UserSessionData>?, List<UserSessionData>> {
      override fun invoke(value: List<UserSessionData>?): List<UserSessionData> {
        val userSessions =  value ?: emptyList()
        return  userSessions.filter { userSession ->
            userSession.session.entityType == com.google.cloud.next.schedule.SessionType2.SESSION
        }
      }

    }
    /**
     * Keeps entries whose entityType is SessionType2.OFFICE_HOUR. A null list becomes empty.
     */
    object OfficeHourTypeFilter : Function1<List<UserSessionData>?, List<UserSessionData>> {
      override fun invoke(value: List<UserSessionData>?): List<UserSessionData> {
        val userSessions =  value ?: emptyList()
        return  userSessions.filter { userSession ->
            userSession.session.entityType == com.google.cloud.next.schedule.SessionType2.OFFICE_HOUR
        }
      }

    }
  }

  /**
   * A successful bookmark result must carry a non-null list, or !! throws. A Failure forwards its
   * nextError unchanged.
   */
  private class BookmarkContainsMapper (

    private val sessionId: String
  ) : Function<Result<List<String>>, Result<Boolean>> {

    override fun apply(it: Result<List<String>>): Result<Boolean> {
      return when (it) {
        is Success -> {
          val value = it.value!!
          com.google.cloud.next.result.Success(value.contains(sessionId))
        }
        is Failure -> {
          com.google.cloud.next.result.Failure(it.nextError)
        }
      }
    }
  }
}
