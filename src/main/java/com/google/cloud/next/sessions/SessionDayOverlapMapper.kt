/*
 * Given a Result with one session's details, switches to a stream of that day's user schedules and
 * reduces each emission to the sessions overlapping it; a Failure becomes a one-item stream of the
 * same error.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class SessionDayOverlapMapper<T, R>(private val repository: ScheduleRepositoryImpl, val sessionId: String)
    : Function<Result<SessionDetail>, Flowable<out Result<List<UserSessionData>>>?> {

    override fun apply(result: Result<SessionDetail>): Flowable<out Result<List<UserSessionData>>>? =
            when (result) {
                is Success -> {
                    // A Success with a null value yields a null Flowable rather than an empty
                    // stream.
                    result.value?.let {
                        val startTime = it.instance.start_time.toDate()
                        val endTime = it.instance.end_time.toDate()

                        // Passing this lets the filter exclude sessionId itself.
                        repository.fetchUserSchedulesForDay(startTime)
                                .map(SameDayOverlapFilter(startTime, endTime, this))
                    }
                }
                is Failure -> Flowable.just(Failure(result.nextError))
            }
}
