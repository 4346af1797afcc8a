/*
 * Declares the reactive read API for sessions, filters, selected filters, event days and
 * office-hours tracks. Every fetch function returns a Flowable of a Result, while
 * categoriesPerSessionId emits a plain map. Session queries take a SessionType that defaults to
 * ALL.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.contact.EntityHolder
import com.google.cloud.next.config.params.OfficeHoursTrack
import com.google.cloud.next.data.event.config.EventDayData
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import com.google.cloud.next.result.ContentCategory
import com.google.cloud.next.result.Result
import io.reactivex.Flowable
import java.util.Date

interface SessionRepository {
    fun fetchSessionByTimeId(timeId: String): Flowable<Result<SessionDetail>>

    /**
     * Both timeId and type are optional, so a session id alone is enough to call it.
     */
    fun fetchSession(sessionId: String, timeId: String? = null, type: SessionType = SessionType.ALL): Flowable<Result<SessionDetail>>

    fun fetchSessions(type: SessionType = SessionType.ALL): Flowable<Result<List<SessionDetail>>>

    fun fetchSessionUpdates(): Flowable<Result<List<EntityHolder<SessionDetail>>>>

    /**
     * Fetch sessions with times that have [date] as their start date.
     */
    fun fetchSessions(date: Date, type: SessionType = SessionType.ALL): Flowable<Result<List<SessionDetail>>>
    /**
     * Picks sessions by a list of ids, as a sibling of the date-based overloads.
     */
    fun fetchSessions(ids: List<String>, type: SessionType = SessionType.ALL): Flowable<Result<List<SessionDetail>>>

    /**
     * Fetch sessions which have a time representation that starts between the given dates.
     */
    fun fetchSessions(startDate: Date, endDate: Date, type: SessionType = SessionType.ALL): Flowable<Result<List<SessionDetail>>>

    fun fetchFilters(): Flowable<Result<List<FilterData>>>

    fun fetchFilterGroups(): Flowable<Result<List<FilterGroupData>>>

    fun fetchSelectedFilters(): Flowable<Result<List<FilterData>>>

    fun fetchCurrentEventSessionDates(): Flowable<Result<List<EventDayData>>>

    /**
     * Keyed by session id with its content categories, and emitted without a Result wrapper.
     */
    val categoriesPerSessionId: Flowable<Map<String, List<ContentCategory>>>

    fun fetchOfficeHoursTracks(): Flowable<Result<List<OfficeHoursTrack>>>

    /**
     * ALL is the default type for every session query here.
     */
    enum class SessionType {
        ALL, SESSION, OFFICE_HOURS
    }
}
