/*
 * Narrows a Result of same-day sessions to those whose times clash with the window given at
 * construction. It excludes the candidate itself by the sessionId read from the parent mapper.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.functions.Function
import java.util.Date

internal class SameDayOverlapFilter(private val startTime: Date, private val endTime: Date, private val parent: SessionDayOverlapMapper<*, *>) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {

    override fun apply(result: Result<List<UserSessionData>>): Result<List<UserSessionData>> =
            when (result) {
                is Success -> {

                    // A null list inside the Success becomes an empty list, so callers always get
                    // a list.
                    Success(result.value?.filter { it.session.sessionId != parent.sessionId }
                            ?.filter {
                                // With 10:00–11:00 as the candidate, 10:30–11:30 clashes through
                                // the second clause. 11:00–12:00 does not, because touching ends
                                // fail every strict comparison. Equal starts always clash.
                                val overlaps = { s1: Date, e1: Date, s2: Date, e2: Date ->
                                    (s1 > s2 && s1 < e2)
                                            || (e1 > s2 && e1 < e2)
                                            || (s1 < s2 && e1 >= e2)
                                            || s1 == s2
                                }
                                overlaps(startTime, endTime, it.session.startDate, it.session.endDate)
                            } ?: emptyList())
                }
                is Failure -> Failure(result.nextError)
            }
}
