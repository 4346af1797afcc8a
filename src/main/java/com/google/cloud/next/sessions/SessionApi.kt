package com.google.cloud.next.sessions

import com.google.cloud.next.data.event.config.TimedEvent
import com.google.cloud.next.result.Result
import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date

/**
 * Type filters default to SessionRepository.SessionType.ALL, and the remote and sync flags default to true,
 * so a call that omits them gets the broadest behaviour and callers must opt out explicitly.
 */
interface SessionApi {

    /**
     * Fetches a list of UserSessionData and transforms the result to Result<List<UserSessionData>>
     */
    fun fetchUserSessionDataForRange(
        start: Date,
        end: Date,
        type: SessionRepository.SessionType = SessionRepository.SessionType.ALL
    ): Flowable<Result<List<UserSessionData>>>

    /**
     * Fetches a list of UserSessionData and transforms the result to Result<List<UserSessionData>>
     */
    fun fetchUserSessionDataForDay(
        date: Date,
        type: SessionRepository.SessionType = SessionRepository.SessionType.ALL
    ): Flowable<Result<List<UserSessionData>>>

    /**
     * Fetches a list of UserSessionData and transforms the result to Result<List<UserSessionData>>
     */
    fun fetchUserSessionData(
        type: SessionRepository.SessionType = SessionRepository.SessionType.ALL
    ): Flowable<Result<List<UserSessionData>>>

    /**
     * Fetches a list of date boundaries for the current user and transforms the result to Result<List<TimedEvent>>
     */
    fun fetchUserEventDates(): Flowable<Result<List<TimedEvent>>>

    /**
     * Fetches a list of UserSessionData for a specified list of session IDs
     */
    fun fetchUserSessionDataForIds(ids: List<String>): Flowable<Result<List<UserSessionData>>>

    /**
     * Fetches UserSessionData for a specified session ID
     */
    fun fetchUserSessionDataForId(sessionId: String): Flowable<Result<UserSessionData>>

    /**
     * Check the booking status for a user in a specified session
     */
    fun fetchUserSessionStatus(sessionId: String): Flowable<ScheduleStatus>

    /**
     * Unlike most methods here, the result is a list of FetchState with no Result wrapper, so
     * callers check each state rather than a single success or failure.
     */
    fun calendarSync(enabled: Boolean): Single<List<FetchState>>

    fun calendarSyncJob(): Single<List<FetchState>>

    /**
     * Returns nothing, so callers cannot observe whether the timestamp update failed.
     */
    fun updateLastCalendarSyncTimeStamp()

    /**
     * Check if a session has been bookmarked for the current user
     */
    fun isSessionBookmarked(sessionId: String): Flowable<Result<Boolean>>

    /**
     * Add a session to the list of bookmarks for the current user
     */
    fun addSessionToBookmarks(sessionId: String, remote: Boolean = true): Single<Result<Unit>>

    /**
     * Remove a session from the list of bookmarks for the current user
     */
    fun removeSessionFromBookmarks(sessionId: String, remote: Boolean = true): Single<Result<Unit>>

    /**
     * Fetch the bookmarked sessions for a specific date
     */
    fun fetchBookmarkedSessionsForDay(date: Date): Flowable<Result<List<SessionDetail>>>

    /**
     * Fetch UserSessionData for a specific day
     */
    fun fetchUserSchedulesForDay(date: Date): Flowable<Result<List<UserSessionData>>>

    /**
     * Fetch UserSessionData for the current user
     */
    fun fetchUserSchedules(): Flowable<Result<List<UserSessionData>>>

    /**
     * Request a session booking in the authenticated users personal schedule
     */
    fun addSessionToSchedule(reservation: Reservation, sessionIds: List<String> = emptyList(), merge: Boolean = false, sync: Boolean = true): Single<BookingResult>

    /**
     * Unlike addSessionToSchedule, sessionIds has no default here, so every caller must name the
     * sessions involved in the replacement.
     */
    fun replaceSessionInSchedule(reservation: Reservation, sessionIds: List<String>, sync : Boolean = true): Single<BookingResult>

    /**
     * Remove a session from the authenticated users personal schedule
     */
    fun removeSessionFromSchedule(sessionId: String, sync: Boolean = true): Single<Result<String>>

    fun fetchOfficeHoursSessions(): Flowable<Result<List<UserSessionData>>>

    /**
     * extraTag has no default, so callers must always supply one.
     */
    fun fetchOfficeHoursSessionsForDay(date: Date, track: String): Flowable<Result<List<UserSessionData>>>
}
