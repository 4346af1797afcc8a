package com.google.cloud.next.data.event.config

import c.a.d.j_2
import com.google.firebase.firestore.PropertyName

/**
 * Firestore model of the days of an event
 */
data class EventDateInfo(
        @field:PropertyName("days")
        val days: List<EventDay> = emptyList()
) {

    /**
     * Every field has a default so Firestore can build this with no arguments; PropertyName keeps
     * the stored keys fixed even if properties are renamed.
     */
    data class EventDay(
            @field:PropertyName("start")
            val start: j_2 = j_2.v(),
            @field:PropertyName("end")
            val end: j_2 = j_2.v(),
            @field:PropertyName("show_by_default")
            val show_by_default: Boolean = true
    ) {
        fun mapToEventDayData(): EventDayData = EventDayData(
                start = start.u(),
                end = end.u(),
                showByDefault = show_by_default
        )
    }

}
