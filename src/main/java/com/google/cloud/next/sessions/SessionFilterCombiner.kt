/*
 * Combines attendee types with a session result, keeping office-hours sessions that then pass the
 * attendee theme filter.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.result.Result
import com.google.cloud.next.schedule.UserSessionData
import io.reactivex.functions.BiFunction

/**
 * Combines filters for Sessions
 *
 * @see OfficeHoursFilter
 * @see AttendeeThemeFilter
 */
internal class SessionFilterCombiner<T1 : Any, T2 : Any, R : Any>(
    internal val themeInlined: String?
) : BiFunction<T1, T2, R> {
    /**
     * Inputs are cast unchecked, so callers must supply a List and a Result in that order.
     */
    override fun apply(itemCategories: T1, sessions: T2): R {
        val itemCategoriesResult = itemCategories as List<AttendeeTypeData>
        val sessionsResult = sessions as Result<List<UserSessionData>>
        // The theme filter reads themeInlined from this combiner.
        return sessionsResult.mapSuccess(OfficeHoursFilter)
            .mapSuccess(AttendeeThemeFilter(itemCategoriesResult, this)) as R
    }
}
