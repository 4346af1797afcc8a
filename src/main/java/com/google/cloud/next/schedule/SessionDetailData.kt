/*
 * An immutable record of one session's details, where every field has a default so an empty
 * instance can be built. It sorts keynotes ahead of other sessions and formats a session URL from
 * a configured pattern. It also reads the lifecycle state to answer end and past checks and to
 * choose which media item to show.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.result.ImageSize
import com.google.cloud.next.sessions.SessionDetail.LifecycleState
import com.google.cloud.next.sessions.SessionDetail.SessionSubtype
import com.google.cloud.next.sessions.SessionDetail.VipSessionType
import com.google.cloud.next.ui.model.ContentCategoryData
import com.google.cloud.next.ui.model.MediaData
import com.google.cloud.next.ui.model2.MediaType
import java.util.Date

/**
 * Holds the detail data for Session
 */
data class SessionDetailData (
    val sessionId: String = "",
    val abbreviation: String = "",
    val openCapacity: Boolean = false,
    val name: String = "",
    val typeString: String = "",
    val type: String = "",
    val entityType: SessionType2? = null,
    val meetingType: SessionType? = null,
    val subtype: SessionSubtype? = null,
    val media: List<MediaData> = listOf(),
    val date: String = "",
    val startDate: Date = Date(),
    val endDate: Date = Date(),
    val time: String = "",
    val startTime: String = "",
    val timeId: String = "",
    val timespan: String = "",
    val location: String = "",
    val locationId: String = "",
    val building: String = "",
    val summary: String = "",
    val isKeynote: Boolean = false,
    val categories: List<ContentCategoryData> = listOf(),
    val seatingAvailability: SessionStatus? = null,
    val speakers: List<String> = listOf(),
    val appearsInSessions: Boolean = false,
    val isReservable: Boolean = false,
    val allowsScheduleConflicts: Boolean = false,
    val mandatory: Boolean = false,
    val ndaRequired: Boolean = false,
    val inviteOnlyLabel: String = "",
    val isBootcamp: Boolean = false,
    val restrictShare: Boolean = false,
    val surveyId: String = "",
    val surveyAvailable: Boolean = false,
    val surveyRequiresAttendance: Boolean = true,
    val doryRequiresScheduling: Boolean = true,
    val isDoryOpen: Boolean = false,
    val doryUrl: String = "",
    val shareUrl: String? = null,
    val scheduleTokens: List<String> = listOf(),
    val lifecycleState: LifecycleState? = null,
    val vipSessionTypes: List<VipSessionType> = listOf(),
    val subtypeImages: ImageSize = ImageSize()
) : Comparable<SessionDetailData> {

    companion object {}

    // keynotes first, then alpha sort by name
    override fun compareTo(other: SessionDetailData): Int {
        // Two keynotes, or two non-keynotes, fall through to a case-insensitive name comparison,
        // so "alpha" and "Alpha" compare as equal.
        return if (this.isKeynote && other.isKeynote) {
            this.name.compareTo(other.name, ignoreCase = true)
        } else if (this.isKeynote && !other.isKeynote) {
            -1
        } else if (!this.isKeynote && other.isKeynote) {
            // For example, a non-keynote named "Alpha" sorts after a keynote named "Zeta", because
            // keynote status is checked before the name.
            1
        } else {
            this.name.compareTo(other.name, ignoreCase = true)
        }
    }

    // Passes eventId, sessionId and abbreviation to the pattern in that order. Java's formatter
    // throws if the pattern has more placeholders than the three arguments given.
    fun buildSessionUrl(eventId: String): String = String.format(
            AppConfig.SESSION_BASE_URL,
            eventId,
            this.sessionId, this.abbreviation)

    // Delegates to lifecycleState.isBeforeOrEqual with Upcoming, and a null lifecycle state yields
    // false.
    fun isEnded() = lifecycleState?.isBeforeOrEqual(LifecycleState.Upcoming) ?: false

    // Uses the same check and the same null-to-false fallback as isEnded.
    fun isPast() = lifecycleState?.isBeforeOrEqual(LifecycleState.Upcoming) ?: false

    // Returns the first matching item in list order, or null if no item of the needed media type
    // exists.
    fun getPrimaryMedia(): MediaData? {
        return when {
            lifecycleState == LifecycleState.Past -> {
                this.media.find{ it.mediaType == MediaType.VIDEO }
            }
            lifecycleState == LifecycleState.Live || lifecycleState == LifecycleState.Imminent -> {
                this.media.find{ it.mediaType == MediaType.LIVE_VIDEO }
            }
            else -> {
                // Any other state, including a null lifecycleState, has no primary media.
                null
            }
        }
    }
}
