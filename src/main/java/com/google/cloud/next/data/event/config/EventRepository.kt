package com.google.cloud.next.data.event.config

import com.google.common.base.Optional
import com.google.cloud.next.event.EventData
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.result.Result
import com.google.cloud.next.search.SearchConfigData
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Interface for accessing event information.  Everything is returned inside a
 * stream or optional, as there is no guarantee of response.
 */
interface EventRepository {

    /**
     * Companion values are shared by every implementation and caller. The internal setters mean
     * only code in this module can replace them, while anyone can read them.
     */
    companion object {
        var currentEvent: Optional<EventData> = Optional.absent()
            internal set
        var mapConfig: Optional<MapConfiguration> = Optional.absent()
            internal set
    }

    /**
     * Read-only here. Changes go through setSelectedEventId, which reports its outcome as a
     * Result.
     */
    val selectedEventId: Flowable<String>

    /**
     * Set the currently selected event.
     */
    fun setSelectedEventId(selectedEventId: String): Single<Result<Unit>>

    /**
     * Fetch data for all Events
     */
    fun fetchEvents(): Flowable<Result<List<EventData>>>

    /**
     * Fetch the event data
     */
    fun fetchEvent(eventId: String): Flowable<Result<EventData?>>

    /**
     * Find out if a device should display images in full-color
     */
    val displayColorImageSetting: Boolean

    /**
     * Fetch the current [Wave].
     */
    fun fetchCurrentEventWave(): Flowable<Result<Wave>>

    /**
     * Returns the currently selected [EventData].
     */
    fun fetchCurrentEvent(): Flowable<Result<EventData>>

    /**
     * Returns a list of the current event's days
     */
    fun fetchCurrentEventDates(showAll: Boolean = false): Flowable<Result<List<EventDayData>>>

    /**
     * Returns the configuration data used for search
     */
    fun fetchSearchConfigData(): Flowable<Result<SearchConfigData>>

    /**
     * Fetches the map configuration with the given name.
     */
    fun fetchMapConfiguration(name: String = "map"): Flowable<Optional<MapConfiguration>>

    /**
     * A stream of locale change triggers.
     */
    fun getLocaleChanges(): Flowable<Unit>

}
