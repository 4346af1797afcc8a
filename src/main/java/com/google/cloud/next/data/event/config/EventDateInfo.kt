/*
 * Reads the event's days from Firestore; defaults on every field let Firestore construct it
 * without arguments, then each day converts into EventDayData.
 */
package com.google.cloud.next.data.event.config

import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Firestore model of the days of an event
 */
data class EventDateInfo(
        @field:PropertyName("days")
        val days: List<EventDay> = emptyList()
) {

    /**
     * A missing start or end falls back to the current time.
     */
    data class EventDay(
            @field:PropertyName("start")
            val start: Timestamp = Timestamp.now(),
            @field:PropertyName("end")
            val end: Timestamp = Timestamp.now(),
            @field:PropertyName("show_by_default")
            val show_by_default: Boolean = true
    ) {
        /**
         * Timestamps become java.util.Date for parceling.
         */
        fun mapToEventDayData(): EventDayData = EventDayData(
                start = start.toDate(),
                end = end.toDate(),
                showByDefault = show_by_default
        )
    }

}
