/*
 * Turns a Result holding the sessions that clash with a candidate into a yes-or-no answer, passing
 * any Failure's error through unchanged.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.UnexpectedNullValueError
import com.google.cloud.next.schedule.SessionStatus
import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.functions.Function

internal object OverlapCheckMapper : Function<Result<List<UserSessionData>?>, Result<Boolean>> {

    override fun apply(result: Result<List<UserSessionData>?>): Result<Boolean> =
            when (result) {
                is Success -> result.value.run {
                    // A Success carrying a null list becomes an UnexpectedNullValueError Failure
                    // instead of a Boolean.
                    this?.let { sessions ->
                        val validSessions = sessions.filter { (it.session.seatingAvailability == SessionStatus.FULL).not() }
                        Success(validSessions.isNotEmpty())
                    } ?: Failure(UnexpectedNullValueError())
                }
                is Failure -> Failure(result.nextError)
            }
}
