package com.google.cloud.next.data.event.config

import c.a.c.a.j_2
import com.google.cloud.next.event.EventData
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.result.Result
import com.google.cloud.next.search.SearchConfigData
import e.d.d_2
import e.d.m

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
        var currentEvent: j_2<EventData> = j_2.d()
            internal set
        var mapConfig: j_2<MapConfiguration> = j_2.d()
            internal set
    }

    /**
     * Read-only here. Changes go through setSelectedEventId, which reports its outcome as a
     * Result.
     */
    val selectedEventId: d_2<String>

    /**
     * Set the currently selected event.
     */
    fun setSelectedEventId(selectedEventId: String): m<Result<Unit>>

    /**
     * Fetch data for all Events
     */
    fun fetchEvents(): d_2<Result<List<EventData>>>

    /**
     * Fetch the event data
     */
    fun fetchEvent(eventId: String): d_2<Result<EventData>>

    /**
     * Find out if a device should display images in full-color
     */
    val displayColorImageSetting: Boolean

    /**
     * Fetch the current [Wave].
     */
    fun fetchCurrentEventWave(): d_2<Result<Wave>>

    /**
     * Returns the currently selected [EventData].
     */
    fun fetchCurrentEvent(): d_2<Result<EventData>>

    /**
     * Returns a list of the current event's days
     */
    fun fetchCurrentEventDates(showAll: Boolean = false): d_2<Result<List<EventDayData>>>

    /**
     * Returns the configuration data used for search
     */
    fun fetchSearchConfigData(): d_2<Result<SearchConfigData>>

    /**
     * Fetches the map configuration with the given name.
     */
    fun fetchMapConfiguration(name: String = "map"): d_2<j_2<MapConfiguration>>

    /**
     * A stream of locale change triggers.
     */
    fun getLocaleChanges(): d_2<Unit>

}
