package com.google.cloud.next.model

import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.util.toZonedDateTime
import com.google.cloud.next.util.formatTimeSimpleWithMinutes
import java.util.Date

/**
 * Model representing office hour data.
 */
data class OfficeHourData (
    /**
     * The ID of the office hour.
     */
    val id: String,

    /**
     * The office hour start date.
     */
    val startDate: Date,

    /**
     * The office hour location.
     */
    val location: String,

    /**
     * The office hour status.
     */
    val status: ScheduleStatus,

    /**
     * Whether the office hour is full.
     */
    val isFull: Boolean
) {
    /**
     * The formatted office hour start date.
     */
    val formattedStartDate: String
        get() = startDate.toZonedDateTime().formatTimeSimpleWithMinutes(true)
}
