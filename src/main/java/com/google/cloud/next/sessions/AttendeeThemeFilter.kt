package com.google.cloud.next.sessions

import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.schedule.SessionType
import com.google.cloud.next.schedule.UserSessionData

/**
 * Keeps sessions whose first category matches the selected theme, and leader sessions when one of the
 * attendee types is "leader". Without a theme every session is kept.
 */
internal class AttendeeThemeFilter(
    private val attendeeTypes: List<AttendeeTypeData>,
    private val combiner: SessionFilterCombiner<*, *, *>
) : (List<UserSessionData>?) -> List<UserSessionData>? {
    override fun invoke(sessions: List<UserSessionData>?): List<UserSessionData>? {
        // A null list yields null, and an empty list stays empty.
        return sessions?.filter { userSession ->
            val isLeader = attendeeTypes.any { it.value == "leader" }
            if (combiner.themeInlined != null) {
                // A session without categories has no first item to match. A session is dropped only when
                // that first item differs from the theme and it is not a leader session kept for a
                // leader attendee.
                if (userSession.session.categories.firstOrNull()?.value != combiner.themeInlined &&
                    !(isLeader && userSession.session.meetingType == SessionType.LEADER)
                ) {
                    return@filter false
                }
            }
            true
        }
    }
}
