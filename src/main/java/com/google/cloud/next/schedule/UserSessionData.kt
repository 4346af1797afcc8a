/*
 * Pairs a session with the user's schedule status, state and bookmark flag, and converts it to an
 * office-hour list item.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.model.OfficeHourData
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.event.AttendeeTypeConfigData

data class UserSessionData(
    val session: SessionDetailData,
    val status: ScheduleStatus,
    val deleteId: String,
    val sessionState: SessionState,
    val vipAttendeeTypes: List<AttendeeTypeConfigData>,
    val isBookmarked: Boolean,
) : Comparable<UserSessionData> {

    /**
     * isFull is true only when seating availability equals FULL; the building becomes the
     * location.
     */
    fun toListItem(): OfficeHourData {
        return OfficeHourData(
            id = session.sessionId,
            startDate = session.startDate,
            location = session.building,
            status = status,
            isFull = session.seatingAvailability == SessionStatus.FULL,
        )
    }

    /**
     * Other fields are ignored, so entries for equal sessions compare as equal.
     */
    override fun compareTo(other: UserSessionData): Int {
        return session.compareTo(other.session)
    }
}
