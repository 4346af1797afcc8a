/*
 * Outcome of a booking attempt: plain success, failure with an error, or conflict listing clashing
 * sessions.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.ErrorBase
import com.google.cloud.next.schedule.UserSessionData

sealed class BookingResult {
    object Success : BookingResult()
    data class Failure(val error: ErrorBase) : BookingResult()
    data class Conflict(val conflictingSessions: List<UserSessionData>) : BookingResult()
}
