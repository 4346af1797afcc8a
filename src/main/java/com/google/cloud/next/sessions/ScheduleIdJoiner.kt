/*
 * Combines a list of session details with a list of scheduled ids, keeping only sessions whose id
 * appears among the ids, in the first list's order.
 */
package com.google.cloud.next.sessions

import io.reactivex.functions.BiFunction

class ScheduleIdJoiner<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
    override fun apply(t1: T1, t2: T2): R {
        val scheduledIds = t2 as List<String>
        val rawSessions = t1 as List<SessionDetail>
        return rawSessions.filter {
            scheduledIds.contains(it.id)
        } as R
    }
}
