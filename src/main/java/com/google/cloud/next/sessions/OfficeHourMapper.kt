/*
 * Adapts OfficeHourFilter into an Rx Function by applying it through mapSuccess on a Result, then
 * casting the outcome to a non-null list Result.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.functions.Function

internal object OfficeHourMapper : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {

    override fun apply(result: Result<List<UserSessionData>>): Result<List<UserSessionData>> {
        return result.mapSuccess(OfficeHourFilter) as Result<List<UserSessionData>>
    }
}
