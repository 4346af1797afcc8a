/*
 * Sealed base for share payloads: each subclass supplies body and subject text per ShareLength and
 * reads the event's days through eventDays, whose getter repeats the chronology lookup and filter
 * on every access.
 */
package com.google.cloud.next.result

import android.content.Context
import com.google.cloud.next.event.EventData
import com.google.cloud.next.data.event.config.EventDayData
import com.google.cloud.next.user.AttendeeType

sealed class ShareData(open val event: EventData) {

    // Days of the default attendee type's chronology that are shown by default
    protected val eventDays: List<EventDayData>
        get() = event.chronology
                .getValue(AttendeeType.createDefault().value)
                .filter { day -> day.showByDefault }

    abstract fun getBody(context: Context, shareLength: ShareLength): String
    abstract fun getSubject(context: Context, shareLength: ShareLength): String

    /**
     * Selects which template variant each subclass renders.
     */
    enum class ShareLength {
        SHORT,
        DEFAULT
    }
}
