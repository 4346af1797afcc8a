/*
 * Casts a Result of session details to Success; it expects SuccessScheduleFilter upstream, because
 * a Failure would throw ClassCastException.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import io.reactivex.functions.Function

internal object SuccessScheduleCast : Function<Result<List<SessionDetail>>, Success<List<SessionDetail>>> {
    override fun apply(it: Result<List<SessionDetail>>) = it as Success<List<SessionDetail>>
}
