package com.google.cloud.next.sessions

import com.google.cloud.next.schedule.SessionKind
import com.google.cloud.next.schedule.UserSessionData

/**
 * Removes non-Office Hours sessions
 */
internal object OfficeHoursFilter : (List<UserSessionData>?) -> List<UserSessionData>? {
    /**
     * A null list yields null; only sessions of kind OFFICE_HOUR survive.
     */
    override fun invoke(sessions: List<UserSessionData>?): List<UserSessionData>? {
        return sessions?.filter { userSession ->
            userSession.session.kind == SessionKind.OFFICE_HOUR
        }
    }
}
