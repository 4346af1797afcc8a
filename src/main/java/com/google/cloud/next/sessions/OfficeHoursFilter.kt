/*
 * Keeps only sessions whose entity type is OFFICE_HOUR; SessionFilterCombiner applies it before
 * the theme filter.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.schedule.SessionType2
import com.google.cloud.next.schedule.UserSessionData

/**
 * Removes non-Office Hours sessions
 */
internal object OfficeHoursFilter : (List<UserSessionData>?) -> List<UserSessionData>? {
    override fun invoke(sessions: List<UserSessionData>?): List<UserSessionData>? {
        // Null input yields null rather than an empty list.
        return sessions?.filter { userSession ->
            userSession.session.entityType == SessionType2.OFFICE_HOUR
        }
    }
}
