/*
 * Lets through only Success results of session detail lists, dropping Failures before
 * SuccessScheduleCast runs.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import io.reactivex.functions.Predicate

internal object SuccessScheduleFilter : Predicate<Result<List<SessionDetail>>> {
    override fun test(it: Result<List<SessionDetail>>) = it is Success
}
