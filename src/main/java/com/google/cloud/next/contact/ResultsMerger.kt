package com.google.cloud.next.contact

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionDetail
import io.reactivex.functions.Function

object ResultsMerger :
    Function<Map<String, Result<List<SessionDetail>>>, Result<Collection<SessionDetail>>> {

    // Merges the sessions of all results into one set if every result succeeded,
    // otherwise passes on the first failure
    override fun apply(t: Map<String, Result<List<SessionDetail>>>): Result<Collection<SessionDetail>> {
        // An empty map counts as all succeeded and yields an empty success.
        if (t.values.all { it is Success<*> }) {
            // toSet drops sessions shared by several results, e.g. lists of 3 and 2 sharing one
            // give 4.
            return Success(
                t.values.map { (it as Success<List<SessionDetail>>).value ?: emptyList() }
                    .flatten()
                    .toSet()
            )
        }
        // The first failure in map iteration order is returned.
        return t.values.first { it is Failure } as Result<Collection<SessionDetail>>
    }
}
