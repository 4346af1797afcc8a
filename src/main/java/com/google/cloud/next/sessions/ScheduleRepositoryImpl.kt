package com.google.cloud.next.sessions

import com.google.cloud.next.config.params.AddOfficeHoursRequest
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.UnknownError
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.formatTimeSimple
import com.google.cloud.next.util.isAfterOrEqual
import com.google.cloud.next.util.isBeforeOrEqual
import com.google.cloud.next.util.successfulNonNullValue
import com.google.cloud.next.util.toDateAtStartOfDay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.Maybes
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import timber.log.Timber

internal class ScheduleRepositoryImpl(
    private val preferences: AppPreferences,
    private val apiClient: CloudNextApiClient,
    private val userRepository: UserRepository,
    private val sessionRepository: SessionRepository,
    private val cloudNextCalendar: CloudNextCalendar,
    private val calendarPermission: CalendarPermission
) : ScheduleRepository {

    /**
     * Caches the latest combined result so each new subscriber receives it at once.
     */
    private val _userSessions: BehaviorSubject<Result<List<UserSessionData>>> = BehaviorSubject.create()

    private val disposables = CompositeDisposable()

    /**
     * The getter builds a new chain on each access. Reserving needs both the flag and a non-null
     * earliest reservation time.
     */
    override val canUserReserveMeetings: Observable<Boolean>
        get() = userRepository.user.successfulNonNullValue().map {
            it.can_reserve_meetings && it.earliest_office_hours_reservation_time != null
        }

    override val userSessions: Observable<Result<List<UserSessionData>>> = _userSessions

    init {
        // combineLatest emits only after all four sources have emitted at least once; until then
        // _userSessions holds no value and userSessions subscribers wait. The subscription lives
        // in disposables for the repository's lifetime, and the combiner's only effect is pushing
        // into the subject.
        Observable.combineLatest(
            sessionRepository.sessions,
            apiClient.userSchedule,
            apiClient.userBookmarks,
            userRepository.authState,
            UserSessionCombiner()
        ).subscribe().addTo(disposables)
    }

    fun buildUserSessionData(
        session: SessionDetail,
        userSchedule: UserSchedule?,
        authState: AuthState,
        sessions: List<SessionDetail>,
        isBookmarked: Boolean,
    ): UserSessionData = UserSessionData(
        session = session,
        status = if (userSchedule != null) ScheduleStatus.Scheduled(userSchedule.has_scanned_in, userSchedule.survey_completed) else ScheduleStatus.Unknown,
        bookmarked = isBookmarked,
        conflicts = authState !is AuthState.SignedOut && DateUtils.findUserScheduleConflicts(session, sessions).isNotEmpty()
    )

    private inner class UserSessionCombiner : Function4<Result<List<SessionDetail>>, Result<List<UserSchedule>>, Result<List<String>>, AuthState, Unit> {
        override fun apply(sessions: Result<List<SessionDetail>>, userSchedules: Result<List<UserSchedule>>, bookmarkedSessionIds: Result<List<String>>, authState: AuthState) {
            _userSessions.onNext(sessions.mapSuccess { sessionList: List<SessionDetail>? ->
                val userSchedulesConverted = (userSchedules as? Success)?.value ?: listOf()
                // Conflicts are checked only against sessions the user has scheduled, not against
                // every session.
                val userSessions = (sessionList ?: listOf()).filter { session: SessionDetail -> userSchedulesConverted.any { it.session_id == session.id } }
                // A failed bookmarks result counts as empty, so nothing is marked bookmarked.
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
     * Conflict lookup excludes sessionId, so a session is only Pending because of other scheduled
     * sessions.
     */
    override fun fetchUserSessionStatus(sessionId: String): Observable<ScheduleStatus> = Observable.combineLatest(
        fetchConflictingSessions(sessionId).toObservable().map { (it as? Success)?.value?.isNotEmpty() ?: false },
        apiClient.userSchedule.map { (it as? Success)?.value ?: listOf() },
        SessionStatusCombiner(sessionId)
    )

    private class SessionStatusCombiner(private val sessionId: String) : BiFunction<Boolean, List<UserSchedule>, ScheduleStatus> {
        override fun apply(booleanValue: Boolean, schedules: List<UserSchedule>): ScheduleStatus {
            val userSchedule: UserSchedule? = schedules.find { it.session_id == sessionId }
            return when {
                // Order matters: a conflict yields Pending even when the session is itself
                // scheduled.
                booleanValue -> ScheduleStatus.Pending
                userSchedule != null  && !booleanValue -> ScheduleStatus.Scheduled(userSchedule.has_scanned_in, userSchedule.survey_completed)
                else -> ScheduleStatus.Unknown
            }
        }
    }

    /**
     * firstOrError takes the latest cached list, or waits for the first one. The session passed in
     * is excluded so it never counts as conflicting with itself; null excludes nothing.
     */
    override fun fetchConflictingSessions(officeHoursId: String?): Single<Result<List<UserSessionData>>> =
        userSessions.firstOrError()
            .map { result ->
                result.mapSuccess { sessions: List<UserSessionData>? ->
                    (sessions ?: listOf()).filter {
                        it.session.id != officeHoursId && it.status is ScheduleStatus.Scheduled && it.conflicts
                    }
                }
            }

    /**
     * replay().refCount() shares one mapping across concurrent subscribers and disconnects when
     * the last one leaves; the unbounded replay hands every emitted list to late subscribers.
     */
    override fun fetchSessionsInRange(startDate: Date, endDate: Date) = userSessions
        .map(SessionsInRangeMapper(startDate, endDate))
        .replay()
        .refCount()

    /* Keeps sessions that both start and end within the given range */
    private class SessionsInRangeMapper(private val startDate: Date, private val endDate: Date) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {
        // Both ends are inclusive and both the start and the end must fall inside, so a session
        // starting in range but ending after it is dropped.
        override fun apply(it: Result<List<UserSessionData>>) = it.mapSuccess { list: List<UserSessionData>? ->
            (list ?: listOf()).filter { userSession: UserSessionData ->
                val start = formatTimeSimple(startDate)
                val end = formatTimeSimple(endDate)
                val sessionStart = formatTimeSimple(userSession.session.startTime)
                val sessionEnd = formatTimeSimple(userSession.session.endTime)
                sessionStart.isAfterOrEqual(start) &&
                        sessionStart.isBeforeOrEqual(end) &&
                        sessionEnd.isAfterOrEqual(start) &&
                        sessionEnd.isBeforeOrEqual(end)
            }
        }
    }

    private class SessionsWithIdsMapper(private val sessionIds: List<String>) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {
        override fun apply(result: Result<List<UserSessionData>>): Result<List<UserSessionData>> = result.mapSuccess { list: List<UserSessionData>? ->
            (list ?: listOf()).filter { sessionIds.contains(it.session.id) }
        }
    }

    private object UserScheduleSessionId : (UserSchedule) -> String {
        override fun invoke(it: UserSchedule): String = it.session_id
    }

    override fun fetchSessionsOnDate(date: Date) = userSessions
        .map(SessionsOnDayMapper(date))
        .replay()
        .refCount()

    private class SessionsOnDayMapper(private val date: Date) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {
        override fun apply(it: Result<List<UserSessionData>>): Result<List<UserSessionData>> = it.mapSuccess { list: List<UserSessionData>? ->
            (list ?: listOf()).filter { userSession: UserSessionData ->
                formatTimeSimple(toDateAtStartOfDay(userSession.session.startTime)) ==
                        formatTimeSimple(toDateAtStartOfDay(date))
            }
        }
    }

    private class SessionsOnDateFilter(private val date: Date) : Function<List<UserSessionData>, List<UserSessionData>> {
        override fun apply(sessions: List<UserSessionData>): List<UserSessionData> = sessions.filter {
            toDateAtStartOfDay(it.session.startTime) == toDateAtStartOfDay(date)
        }
    }

    /**
     * first() throws NoSuchElementException on an empty or null list, which fails the stream.
     */
    private object FirstSessionMapper : Function<Result<List<UserSessionData>>, Result<UserSessionData>> {
        override fun apply(it: Result<List<UserSessionData>>): Result<UserSessionData> = when (it) {
            is Success -> Success((it.value ?: listOf()).first())
            is Failure -> Failure(it.nextError)
        }
    }

    private object SessionListWrapper : Function<List<UserSessionData>, Result<List<UserSessionData>>> {
        override fun apply(it: List<UserSessionData>): Result<List<UserSessionData>> = Success(it)
    }

    private inner class OfficeHoursReservationObservable(
        private val officeHoursReservation: OfficeHoursReservation,
        private val forceAdd: Boolean,
        private val sessionIdsForRemoval: List<String>,
        private val reportErrors: Boolean
    ) : SingleOnSubscribe<BookingResult> {
        override fun subscribe(emitter: SingleEmitter<BookingResult>) {
            try {
                if (!emitter.isDisposed) {
                    // The handler runs only when all three sources produce an item. Inner
                    // subscriptions go into the repository-wide disposables, so disposing the
                    // returned Single does not cancel them.
                    Maybes.zip(
                        sessionRepository.fetchSession(officeHoursReservation.id, type = SessionRepository.SessionType.OFFICE_HOURS).successfulNonNullValue().firstElement(),
                        fetchUserSessionStatus(officeHoursReservation.id).firstElement(),
                        canUserReserveMeetings.firstElement()
                    )
                        .applyIOSchedulers()
                        .subscribe(ReservationStatusHandler(emitter))
                        .addTo(disposables)
                }
            } catch (e: Exception) {
                // Catches only errors thrown while building the chain; errors inside the zip do
                // not reach here.
                emitter.onError(e)
            }
        }

        private inner class ReservationStatusHandler(private val emitter: SingleEmitter<BookingResult>) : Consumer<Triple<SessionDetail, ScheduleStatus, Boolean>> {
            override fun accept(triple: Triple<SessionDetail, ScheduleStatus, Boolean>) {
                val allowConflict = triple.first.allows_schedule_conflicts
                // A Pending session blocks booking unless it allows conflicts or the caller forces
                // the add. The emitted conflict list leaves out closed sessions.
                if (triple.second == ScheduleStatus.Pending && !allowConflict && !forceAdd) {
                    Timber.d("UserSessionStatus.Conflict || forceAdd || allowConflict $forceAdd $allowConflict ${sessionIdsForRemoval.size}")
                    fetchConflictingSessions(officeHoursReservation.id)
                        .applyIOSchedulers()
                        .subscribe(
                            {
                                val result: Result<List<UserSessionData>> = it
                                when (result) {
                                    is Success -> emitter.onSuccess(BookingResult.Conflict(result.value!!.filter { !it.session.isClosed }))
                                    is Failure -> emitter.onSuccess(BookingResult.Failure(result.nextError))
                                }
                            }, {
                                emitter.onSuccess(BookingResult.Failure(UnknownError(it)))
                            }
                        )
                        .addTo(disposables)
                } else if (triple.second == ScheduleStatus.Unknown || forceAdd || allowConflict) {
                    Timber.d("UserSessionStatus.Open || forceAdd || allowConflict $forceAdd $allowConflict ${sessionIdsForRemoval.size}")
                    // Replace only when forcing with sessions to drop; forceAdd with an empty
                    // removal list falls back to a plain add.
                    val apiCall = when {
                        /* Cancel and replace reservation */
                        forceAdd && sessionIdsForRemoval.isNotEmpty() -> apiClient.replaceOfficeHoursSessionsWith(
                            triple.first.id,
                            sessionIdsForRemoval,
                            AddOfficeHoursRequest.fromRequest(officeHoursReservation.request),
                            reportErrors
                        )
                        /* Add new reservation */
                        else -> apiClient.addOfficeHoursSessionToSchedule(officeHoursReservation.id, AddOfficeHoursRequest.fromRequest(officeHoursReservation.request), reportErrors)
                    }
                    apiCall
                        .applyIOSchedulers()
                        .subscribe(
                            {
                                when (it) {
                                    is Success -> emitter.onSuccess(BookingResult.Success)
                                    is Failure -> emitter.onSuccess(BookingResult.Failure(UnknownError()))
                                }
                                emitter.onSuccess(BookingResult.Success)
                                // Runs after the when, so the user is refreshed on both Success
                                // and Failure results.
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

    private fun addSessionToCalendar(sessionDetail: SessionDetail): Observable<Result<SessionDetail>> =
        if (!calendarPermission.isGranted) {
            // Without calendar permission a single Failure is emitted and the calendar is left
            // untouched.
            Observable.just<Result<SessionDetail>>(Failure(UnknownError()))
        } else {
            sessionRepository.event
                /* Fetch event we care about */
                .filter { it is Success && it.value?.name == sessionDetail.calendar.event_id }
                .firstElement()
                /* Add session to calendar */
                .flatMapObservable {
                    // The filter admits only Success values, so the cast holds; the event's time
                    // zone is used for the calendar entry.
                    cloudNextCalendar.addCalendarEvent(sessionDetail, (it as Success).value!!.timeZone)
                        .successfulNonNullValue()
                        .map { Success(sessionDetail) as Result<SessionDetail> }
                }
        }

    /**
     * take(1) so later updates to the same session do not trigger another removal.
     */
    override fun removeSessionFromCalendar(sessionId: String, showNotification: Boolean): Observable<Result<SessionDetail>> =
        sessionRepository.fetchSession(sessionId)
            .successfulNonNullValue()
            .take(1)
            .flatMap { sessionDetail -> removeSessionFromCalendar(sessionDetail, showNotification) }

    private fun removeSessionFromCalendar(sessionDetail: SessionDetail, showNotification: Boolean): Observable<Result<SessionDetail>> =
        if (!calendarPermission.isGranted) {
            Observable.just<Result<SessionDetail>>(Failure(UnknownError()))
        } else {
            sessionRepository.event
                /* Fetch event we care about */
                .filter { it is Success && it.value?.name == sessionDetail.calendar.event_id }
                .firstElement()
                /* Remove session from calendar */
                .flatMapObservable {
                    (it as? Success)?.value?.let {
                        cloudNextCalendar.removeCalendarEvent(sessionDetail, it.timeZone)
                            .successfulNonNullValue()
                            .map {
                                if (showNotification) {
                                    // The notification is cancelled only after removal yields a
                                    // non-null value.
                                    cloudNextCalendar.cancelCalendarNotification(it)
                                }
                                Success(sessionDetail) as Result<SessionDetail>
                            }
                    } ?: Observable.just(Success(sessionDetail) as Result<SessionDetail>)
                }
        }
}
