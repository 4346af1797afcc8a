/*
 * Keeps only the sessions whose entity type is OFFICE_HOUR, in their original order; a null list
 * gives null rather than an empty list.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.schedule.SessionType2
import com.google.cloud.next.schedule.UserSessionData

internal object OfficeHourFilter : (List<UserSessionData>?) -> List<UserSessionData>? {

    override fun invoke(sessions: List<UserSessionData>?): List<UserSessionData>? {
        return sessions?.filter { it.session.entityType == SessionType2.OFFICE_HOUR }
    }
}
