package com.google.cloud.next.data.event.config

import android.os.Parcelable
import java.util.Date

/**
 * Base class for an event with a start date, ordered by that start date
 */
abstract class TimedEvent(
        open val start: Date = Date()
) : Parcelable, Comparable<TimedEvent> {

    /**
     * Equal start instants compare as 0, so events sharing a start have no defined order.
     */
    override fun compareTo(other: TimedEvent): Int = when {
        this.start.before(other.start) -> -1
        this.start.after(other.start) -> 1
        else -> 0
    }

}
