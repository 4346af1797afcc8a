/*
 * Runs InstanceListFilter on a session-detail result's value through mapSuccess, so sessions
 * without an instance are removed from it.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.result.Result
import com.google.cloud.next.sessions.SessionDetail
import io.reactivex.functions.Function

object InstanceResultFilter :
    Function<Result<List<SessionDetail>>, Result<List<SessionDetail>>> {

    override fun apply(t: Result<List<SessionDetail>>): Result<List<SessionDetail>> {
        return t.mapSuccess {
            InstanceListFilter(
                it
            )
        }
    }
}
