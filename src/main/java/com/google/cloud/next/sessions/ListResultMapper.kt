/*
 * Wraps a session list in a Success result, serving as an RxJava Function for map steps.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.functions.Function

internal object ListResultMapper : Function<List<UserSessionData>, Result<List<UserSessionData>>> {
    override fun apply(it: List<UserSessionData>) = Success(it)
}
