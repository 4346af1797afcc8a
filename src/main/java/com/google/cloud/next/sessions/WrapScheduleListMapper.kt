/*
 * Wraps a plain session detail list in Success so it can rejoin Result-based chains, the reverse
 * of SuccessScheduleUnwrap.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Success
import io.reactivex.functions.Function

internal object WrapScheduleListMapper : Function<List<SessionDetail>, Success<List<SessionDetail>>> {
    override fun apply(it: List<SessionDetail>) = Success(it)
}
