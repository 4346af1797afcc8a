/*
 * Extracts the session list from a Success; a null value throws NullPointerException through the
 * !! operator.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Success
import io.reactivex.functions.Function

internal object SuccessScheduleUnwrap : Function<Success<List<SessionDetail>>, List<SessionDetail>> {
    override fun apply(it: Success<List<SessionDetail>>) = it.value!!
}
