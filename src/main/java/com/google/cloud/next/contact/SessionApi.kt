/*
 * Declares the reactive source of event content. Most reads return Flowable streams of Result, so
 * callers can receive successive values and carry failures as values. The write operations
 * (bookmarks and marking a notification read) return Single for a one-shot outcome. Two reads
 * differ: fetchSelectedEvent wraps its value in Optional instead of Result, and
 * fetchInviteOnlySessionFilters returns a bare Single whose failures arrive as stream errors.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.config.params.OfficeHoursTrack
import com.google.cloud.next.data.event.config.Event
import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.data.versions.VersionConfig
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.di.map.LocationImages
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.experience.content.Experiences
import com.google.cloud.next.faq.model.FaqModule
import com.google.cloud.next.result.Result
import com.google.cloud.next.search.SearchConfigData
import com.google.cloud.next.sessions.FilterGroup
import com.google.cloud.next.sessions.SessionDetail
import com.google.cloud.next.sessions.Survey
import com.google.cloud.next.sessions.UserSchedule
import com.google.cloud.next.speakers.SpeakerDetail
import com.google.cloud.next.ui.model2.NewsItem
import com.google.cloud.next.ui.model2.UserNotification
import com.google.common.base.Optional
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * This interface contains methods to retrieve sessions and related event content.
 */
interface SessionApi {

    /** Fetches sessions. */
    fun fetchSessions(): Flowable<Result<List<SessionDetail>>>

    /**
     * Filters are looked up for the given session IDs only. The result carries no Result wrapper,
     * so errors surface through the Single itself.
     */
    fun fetchInviteOnlySessionFilters(sessionIds: List<String>): Single<List<FilterGroup.Filter>>

    /**
     * Emits sessions wrapped in EntityHolder, unlike the bare SessionDetail lists from
     * fetchSessions.
     */
    fun fetchSessionUpdates(): Flowable<Result<List<EntityHolder<SessionDetail>>>>

    /** Fetches session filters. */
    fun fetchSessionFilters(): Flowable<Result<List<FilterGroup>>>

    /**
     * The stream has no Result wrapper; absence of an event is carried by an empty Optional.
     */
    fun fetchSelectedEvent(): Flowable<Optional<Event>>

    fun fetchWave(): Flowable<Result<Wave>>

    fun fetchEvents(): Flowable<Result<List<Event>>>

    /** Fetches speakers. */
    fun fetchSpeakers(): Flowable<Result<List<SpeakerDetail>>>

    /** Fetches speaker filters. */
    fun fetchSpeakerFilters(): Flowable<Result<List<FilterGroup>>>

    /** Returns the IDs of the user's bookmarked sessions. */
    fun fetchBookmarkedSessionIds(): Flowable<Result<List<String>>>

    /** Returns the user's scheduled sessions. */
    fun fetchUserSessions(): Flowable<Result<List<UserSchedule>>>

    /** Fetches surveys. */
    fun fetchSurveys(): Flowable<Result<List<Survey>>>

    /** Fetches the user's notifications. */
    fun fetchNotifications(): Flowable<Result<List<UserNotification>>>

    fun fetchConnectKey(): Flowable<Result<String>>

    fun fetchMapConfiguration(): Flowable<Result<MapConfiguration>>

    fun fetchLocationImages(): Flowable<Result<LocationImages>>

    /** Adds session to user's bookmarked list */
    fun addBookmark(sessionId: String): Single<Result<Unit>>

    /** Removes session from user's bookmarked list */
    fun removeBookmark(sessionId: String): Single<Result<Unit>>

    /** Marks user's notification identified by `notificationId` as read. */
    fun markNotificationRead(notificationId: String): Single<Result<Boolean>>

    fun fetchExperiences(): Flowable<Result<Experiences>>

    fun fetchVersion(): Flowable<Result<VersionConfig>>

    /**
     * Office hours arrive as the same SessionDetail type that fetchSessions uses, so the same
     * session handling applies to them.
     */
    fun fetchOfficeHours(): Flowable<Result<List<SessionDetail>>>

    /**
     * Tracks are fetched separately from the office-hours sessions above.
     */
    fun fetchOfficeHoursTracks(): Flowable<Result<List<OfficeHoursTrack>>>

    fun fetchSponsors(): Flowable<Result<List<Exhibitor>>>

    fun fetchNewsFeed(): Flowable<Result<List<NewsItem>>>

    /** Fetches FAQ. */
    fun fetchFaq(): Flowable<Result<List<FaqModule>>>

    /**
     * Emits a single configuration object rather than a list.
     */
    fun fetchSearchConfigData(): Flowable<Result<SearchConfigData>>
}
