/*
 * One entry in the user's schedule; entityType has no default and may be null.
 */
package com.google.cloud.next.schedule

data class UserScheduleData(
    val id: String = "",
    val deleteId: String = "",
    val entityType: SessionType2?,
    val hasScannedIn: Boolean = false,
    val sessionId: String = "",
    val surveyCompleted: Boolean = false,
)
