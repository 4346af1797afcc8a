/*
 * A session's schedule status; only the scheduled case carries scan-in and survey completion
 * flags.
 */
package com.google.cloud.next.sessions

sealed class ScheduleStatus {
    object Unknown : ScheduleStatus()
    object Cancelled : ScheduleStatus()
    object Pending : ScheduleStatus()
    data class Scheduled(
        val hasScannedIn: Boolean,
        val surveyCompleted: Boolean
    ) : ScheduleStatus()
}
