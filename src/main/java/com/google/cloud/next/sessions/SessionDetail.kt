/*
 * Reads a Firestore session document, including its nested instance, lifecycle, permissions and
 * VIP type records, and turns it into the SessionDetailInfoData and SessionDetailData display
 * models. Raw string fields such as lifecycle status, seat availability, entity type and subtype
 * are compared against enum labels here, so unknown strings fall through to default branches
 * instead of failing. deriveSessionState decides the status message, its color and the video info.
 * It combines the user's schedule status with the lifecycle state, seat availability and media.
 * The lifecycle state can depend on the current event held by EventRepository, so results can
 * change when that event changes even if the document does not.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.R
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.result.ContentCategory
import com.google.cloud.next.result.ImageSize
import com.google.cloud.next.result.Media
import com.google.cloud.next.schedule.SessionDetailData
import com.google.cloud.next.schedule.SessionDetailInfoData
import com.google.cloud.next.schedule.SessionState
import com.google.cloud.next.schedule.SessionStateInfo
import com.google.cloud.next.schedule.SessionStateInfoClosed
import com.google.cloud.next.schedule.SessionStateInfoNormal
import com.google.cloud.next.schedule.SessionStateInfoMessage
import com.google.cloud.next.schedule.SessionStatus
import com.google.cloud.next.schedule.SessionType
import com.google.cloud.next.schedule.SessionType2
import com.google.cloud.next.ui.model.ContentCategoryData
import com.google.cloud.next.util.formatDateLong
import com.google.cloud.next.util.formatTime
import com.google.cloud.next.util.formatTimeRange
import com.google.cloud.next.util.getTimePeriod
import com.google.firebase.Timestamp
import com.google.firebase.firestore.PropertyName

/**
 * Every property has a default, so the Firestore mapper can build an instance with no arguments.
 * Each field reads the key named in its PropertyName. Only id is a var, which lets onSetDocumentId
 * overwrite it. restrict_share is nullable and is read as true when it is absent.
 */
data class SessionDetail(
    @PropertyName("id") var id: String = "",
    @PropertyName("abbreviation") val abbreviation: String = "",
    @PropertyName("add_to_calendar") val add_to_calendar: Boolean = false,
    @PropertyName("allows_schedule_conflicts") val allows_schedule_conflicts: Boolean = false,
    @PropertyName("appears_in_sessions") val appears_in_sessions: Boolean = false,
    @PropertyName("categories") val categories: List<ContentCategory> = emptyList(),
    @PropertyName("companies") val companies: List<String> = emptyList(),
    @PropertyName("dory_url") val dory_url: String = "",
    @PropertyName("entity_type") val entity_type: String = "",
    @PropertyName("instance") val instance: Instance = Instance(),
    @PropertyName("is_bootcamp") val is_bootcamp: Boolean = false,
    @PropertyName("is_keynote") val is_keynote: Boolean = false,
    @PropertyName("is_reservable") val is_reservable: Boolean = false,
    @PropertyName("length") val length: Int = -1,
    @PropertyName("location_id") val location_id: String = "",
    @PropertyName("mandatory") val mandatory: Boolean = false,
    @PropertyName("materials") val materials: List<Any> = emptyList(),
    @PropertyName("media") val media: List<Media> = emptyList(),
    @PropertyName("meeting_type") val meeting_type: String = "",
    @PropertyName("name") val name: String = "",
    @PropertyName("nda_required") val nda_required: Boolean = false,
    @PropertyName("permissions") val permissions: Permissions = Permissions(),
    @PropertyName("related_sessions") val related_sessions: List<String> = emptyList(),
    @PropertyName("restrict_share") val restrict_share: Boolean? = null,
    @PropertyName("session_subtype") val session_subtype: String = "",
    @PropertyName("session_subtype_images") val session_subtype_images: ImageSize = ImageSize(),
    @PropertyName("session_type") val session_type: String = "",
    @PropertyName("speakers") val speakers: List<String> = emptyList(),
    @PropertyName("summary") val summary: String = "",
    @PropertyName("survey_available") val survey_available: Boolean = false,
    @PropertyName("survey_id") val survey_id: String = "",
    @PropertyName("title") val title: String = "",
    @PropertyName("vip_session_type") val vip_session_type: List<VipSessionType> = emptyList()
) : FirestoreDocument(), Comparable<SessionDetail> {
    // Calls the parent first, then copies the document id into id. Any value the mapper read from
    // a stored "id" field is replaced whenever this runs.
    override fun onSetDocumentId(documentId: String) {
        super.onSetDocumentId(documentId)
        id = documentId
    }

    // Earlier start time first; on equal start times keynotes come first.
    override fun compareTo(other: SessionDetail): Int = when {
        instance.start_time.toDate().before(other.instance.start_time.toDate()) -> -1

        instance.start_time.toDate().after(other.instance.start_time.toDate()) -> 1

        // Reached only when the start times match to the millisecond. Two sessions with the same
        // start and the same keynote flag return 0 even if they differ otherwise, so a stable sort
        // keeps their input order.
        is_keynote && !other.is_keynote -> -1

        !is_keynote && other.is_keynote -> 1

        else -> 0
    }

    // Normalised kinds of the raw session_subtype strings; fromString maps the raw values onto
    // them.
    enum class SessionSubtype {
        BREAKFAST,
        LUNCH,
        EVENING_EVENT, // like a concert
        COCKTAIL_HOUR,
        FREE_TIME,
        OFFICE_HOURS,
        KEYNOTE_PLACEHOLDER,
        UNSPECIFIED; // for all other subtype strings

        companion object {
            /**
             * Matching uses the lower-cased value, so "Lunch" and "LUNCH" both give LUNCH and
             * "Free Time" gives FREE_TIME. Only the empty string yields null. Any other unlisted
             * text, such as "workshop", gives UNSPECIFIED, which lets callers tell "no subtype"
             * apart from "unknown subtype".
             */
            fun fromString(value: String): SessionSubtype? = when (value.toLowerCase()) {
                "breakfast" -> BREAKFAST
                "lunch" -> LUNCH
                "concert" -> EVENING_EVENT
                "cocktailhour" -> COCKTAIL_HOUR
                "free time" -> FREE_TIME
                "officehours" -> OFFICE_HOURS
                "placeholder-keynote" -> KEYNOTE_PLACEHOLDER
                "" -> null
                else -> UNSPECIFIED
            }
        }
    }

    /**
     * Deriving this state to check for availability and reservation into a session.
     *
     * @param userSessionStatus The status of the session as it relates to the user (attended,
     * scanned in, scheduled, etc.).
     * @return A class containing session information about the availability of a session
     * relative to the user including the overall display message & optionally an additional message.
     */
    fun deriveSessionState(userSessionStatus: ScheduleStatus): SessionState {
        // Computed once for all branches. getLifecycleState may consult EventRepository, while the
        // video info below reads the raw lifecycle status string instead. Branch order matters:
        // cancellation wins over everything, then non-reservable sessions, then bootcamps, then
        // the general scheduled and unscheduled rules.
        val lifecycleState = getLifecycleState()
        val sessionStatus = SessionStatus.fromLabel(instance.seat_availability)

        // A cancelled schedule entry shows only the video info, with no status message, whatever
        // the seats or lifecycle.
        when (userSessionStatus) {
            is ScheduleStatus.Cancelled -> {
                return SessionState(getVideoSessionStateInfo())
            }
            else -> {}
        }

        // Sessions that cannot be reserved never get a reservation or capacity message; only the
        // video info is shown.
        if (!is_reservable) {
            val videoStatus = getVideoSessionStateInfo()
            return SessionState(videoStatus)
        }
        // Bootcamps use their own messages: purchased in place of reserved, and a
        // bootcamp-specific full notice.
        if (is_bootcamp) {
            val bootcampVideoStatus = getVideoSessionStateInfo()
            return when (userSessionStatus) {
                is ScheduleStatus.Scheduled -> {
                    when {
                        // The attended message needs both a Live or Past state and a scan-in. For
                        // example, a scheduled bootcamp with status "live" and hasScannedIn true
                        // shows attended with the live-video info. Live without a scan-in falls to
                        // the else branch and shows purchased in green.
                        lifecycleState.isAfterOrEqual(LifecycleState.Live) && userSessionStatus.hasScannedIn -> {
                            SessionState(
                                bootcampVideoStatus,
                                MessageResource(R.string.sessions_status_attended)
                            )
                        }

                        // A Past bootcamp the user never scanned into drops the purchased message
                        // and keeps only the video info.
                        lifecycleState == LifecycleState.Past && !userSessionStatus.hasScannedIn -> {
                            SessionState(bootcampVideoStatus)
                        }

                        else -> {
                            SessionState(
                                bootcampVideoStatus,
                                MessageResource(R.string.sessions_status_bootcampPurchased),
                                R.color.google_green
                            )
                        }
                    }
                }

                else -> {
                    when {
                        // The full notice shows from Upcoming through Live (values 1 to 4). Once
                        // the state is Past, an unscheduled bootcamp shows only the video info
                        // even when full.
                        lifecycleState.isBeforeOrEqual(LifecycleState.Live) &&
                            sessionStatus === SessionStatus.FULL -> {
                            SessionState(
                                bootcampVideoStatus,
                                MessageResource(R.string.sessions_statusInfo_bootcampIsFull),
                                R.color.google_red
                            )
                        }

                        else -> {
                            SessionState(bootcampVideoStatus)
                        }
                    }
                }
            }
        }

        when (userSessionStatus) {
            is ScheduleStatus.Scheduled -> {
                // Office hours are matched by comparing entity_type with the label, and they skip
                // the attended logic. They show the plain reserved text in green until Past, then
                // an empty SessionState with no video info.
                if (entity_type == SessionType2.OFFICE_HOUR.label) {
                    return when (lifecycleState) {
                        LifecycleState.Past -> {
                            SessionState()
                        }

                        else -> {
                            SessionState(
                                status = MessageResource(R.string.sessions_status_reserved),
                                color = R.color.google_green
                            )
                        }
                    }
                }
                // Uses the same attended and missed rules as bootcamps. The fallback message comes
                // from getReservedString, which depends on add_to_calendar and the current event.
                return when {
                    lifecycleState.isAfterOrEqual(LifecycleState.Live) && userSessionStatus.hasScannedIn -> {
                        val videoStatus = getVideoSessionStateInfo()
                        SessionState(
                            videoStatus,
                            MessageResource(R.string.sessions_status_attended)
                        )
                    }

                    lifecycleState == LifecycleState.Past && !userSessionStatus.hasScannedIn -> {
                        val videoStatus = getVideoSessionStateInfo()
                        SessionState(videoStatus)
                    }

                    else -> {
                        val message = MessageResource(getReservedString())
                        val videoStatus = getVideoSessionStateInfo()
                        SessionState(
                            videoStatus,
                            message,
                            R.color.google_green
                        )
                    }
                }
            }

            else -> {
                // Seat availability only matters for unscheduled users up to and including Live.
                // OPEN returns at once. After Live, or for any status other than OPEN and FULL,
                // control falls through to the plain video info below.
                if (lifecycleState.isBeforeOrEqual(LifecycleState.Live)) {
                    when (sessionStatus) {
                        SessionStatus.OPEN -> {
                            val videoStatus = getVideoSessionStateInfo()
                            return SessionState(videoStatus)
                        }

                        // A full session turns red, and in the Imminent state the info line offers
                        // standby in place of the video info. Example: unscheduled, status
                        // "imminent", the event is not open-capacity and seats are FULL, giving
                        // the full message, standby info and red. With an open-capacity event the
                        // state is never Imminent, so the video info is used, which is null for an
                        // "imminent" status.
                        SessionStatus.FULL -> {
                            val fullMessage = MessageResource(R.string.sessions_status_full)
                            return SessionState(
                                if (lifecycleState == LifecycleState.Imminent) {
                                    val message = MessageResource(R.string.sessions_statusInfo_standbyAvailable)
                                    SessionStateInfoMessage(message)
                                } else {
                                    getVideoSessionStateInfo()
                                },
                                fullMessage,
                                R.color.google_red
                            )
                        }

                        else -> {}
                    }
                }
                val videoStatus = getVideoSessionStateInfo()
                return SessionState(videoStatus)
            }
        }
    }

    // Ordered lifecycle stages. The value numbers exist only so the two comparison methods can
    // order them, so any new stage needs a value that keeps this order.
    sealed class LifecycleState(val value: Int) {
        object Upcoming : LifecycleState(1)
        object NotReservable : LifecycleState(2)
        object Imminent : LifecycleState(3)
        object Live : LifecycleState(4)
        object Past : LifecycleState(5)

        /**
         * Example: Past (5) against Live (4) gives 1, which is at least 0, so true; NotReservable
         * (2) against Live gives -2, so false.
         */
        fun isAfterOrEqual(other: LifecycleState): Boolean {
            return (value - other.value) >= 0
        }

        /**
         * Upcoming, NotReservable, Imminent and Live are all before-or-equal Live; only Past is
         * not. NotReservable ranks below Imminent, so it counts as earlier than an imminent
         * session.
         */
        fun isBeforeOrEqual(other: LifecycleState): Boolean {
            return (value - other.value) <= 0
        }
    }

    // lifecycleState calls getLifecycleState afresh, so it reflects the current event at call
    // time. seatsAvailable passes the raw label, whereas mapDataToSessionDetailData parses it with
    // SessionStatus.fromLabel.
    fun getInfoData(): SessionDetailInfoData {
        return SessionDetailInfoData(
            sessionName = name,
            timespan = createTimespanWithDateString(),
            location = getLocation(),
            categories = categories.map(ContentCategory::mapToContentCategoryData),
            seatsAvailable = instance.seat_availability,
            type = getTypeString(),
            entityType = entity_type,
            appearsInSessions = appears_in_sessions,
            isReservable = is_reservable,
            allowsScheduleConflicts = allows_schedule_conflicts,
            mandatory = mandatory,
            ndaRequired = nda_required,
            locationId = getLocationId(),
            surveyId = survey_id,
            isDoryOpen = instance.lifecycle.is_dory_open,
            doryUrl = dory_url,
            isKeynote = is_keynote,
            lifecycleState = getLifecycleState()
        )
    }

    // The start and end dates are read once and reused for every derived date and time string.
    // subtype is null for an empty session_subtype. Media entries whose mapping returns null are
    // dropped, and a missing restrict_share becomes true.
    fun mapDataToSessionDetailData(): SessionDetailData {
        val start = instance.start_time.toDate()
        val end = instance.end_time.toDate()
        return SessionDetailData(
            sessionId = id,
            abbreviation = abbreviation,
            name = name,
            typeString = getTypeString(),
            type = session_type,
            entityType = SessionType2.fromLabel(entity_type),
            meetingType = SessionType.fromLabel(meeting_type),
            subtype = SessionSubtype.fromString(session_subtype),
            media = media.mapNotNull(Media::mapToMediaData),
            date = start.formatDateLong(),
            startDate = start,
            endDate = end,
            time = start.getTimePeriod(end),
            timeId = instance.time_id,
            startTime = start.formatTime(false),
            location = getLocation(),
            locationId = getLocationId(),
            building = instance.building,
            timespan = formatTimeRange(start, end),
            summary = summary,
            isKeynote = is_keynote,
            seatingAvailability = SessionStatus.fromLabel(instance.seat_availability),
            categories = categories.map(ContentCategory::mapToContentCategoryData),
            speakers = speakers,
            appearsInSessions = appears_in_sessions,
            isReservable = is_reservable,
            allowsScheduleConflicts = allows_schedule_conflicts,
            mandatory = mandatory,
            inviteOnlyLabel = getInviteOnlyLabel(),
            isBootcamp = is_bootcamp,
            restrictShare = restrict_share ?: true,
            surveyId = survey_id,
            surveyAvailable = instance.lifecycle.survey_available,
            surveyRequiresAttendance = instance.survey_requires_attendance,
            doryRequiresScheduling = instance.dory_requires_scheduling,
            isDoryOpen = instance.lifecycle.is_dory_open,
            doryUrl = dory_url,
            shareUrl = instance.share_url,
            scheduleTokens = permissions.schedule,
            lifecycleState = getLifecycleState(),
            vipSessionTypes = vip_session_type,
            subtypeImages = session_subtype_images,
            ndaRequired = nda_required
        )
    }

    // Holds the scheduling data for one occurrence. A missing start_time or end_time defaults to
    // Timestamp.now() at construction, so such a session sorts by, and displays, the moment it was
    // mapped. A missing seat_availability reads as the OPEN label, and both requires flags default
    // to true.
    data class Instance(
        @PropertyName("building") val building: String = "",
        @PropertyName("dory_requires_scheduling") val dory_requires_scheduling: Boolean = true,
        @PropertyName("end_time") val end_time: Timestamp = Timestamp.now(),
        @PropertyName("lifecycle") val lifecycle: Lifecycle = Lifecycle(),
        @PropertyName("room") val room: String = "",
        @PropertyName("seat_availability") val seat_availability: String = SessionStatus.OPEN.label,
        @PropertyName("share_url") val share_url: String? = null,
        @PropertyName("start_time") val start_time: Timestamp = Timestamp.now(),
        @PropertyName("survey_requires_attendance") val survey_requires_attendance: Boolean = true,
        @PropertyName("time_id") val time_id: String = ""
    )

    // status stays a raw string that code here compares with LifecycleStatus ids. A missing status
    // reads as "future", which getLifecycleState maps to Upcoming or NotReservable depending on
    // can_reserve.
    data class Lifecycle(
        @PropertyName("can_reserve") val can_reserve: Boolean = false,
        @PropertyName("is_dory_open") val is_dory_open: Boolean = false,
        @PropertyName("is_refundable") val is_refundable: Boolean = false,
        @PropertyName("status") val status: String = LifecycleStatus.FUTURE.id,
        @PropertyName("survey_available") val survey_available: Boolean = false
    ) {
        enum class LifecycleStatus(val id: String) {
            FUTURE("future"),
            IMMINENT("imminent"),
            LIVE("live"),
            PAST("past");

            companion object {
                /**
                 * Scans the entries in declaration order for an exact, case-sensitive match on id.
                 * "Live" returns null, as does any unknown id.
                 */
                fun parse(id: String): LifecycleStatus? {
                    for (s in values()) {
                        if (s.id == id) {
                            return s
                        }
                    }
                    return null
                }
            }
        }
    }

    // schedule is passed on as scheduleTokens by mapDataToSessionDetailData.
    data class Permissions(
        @PropertyName("schedule") val schedule: List<String> = emptyList(),
        @PropertyName("view") val view: List<String> = emptyList()
    )

    // These label and value pairs are passed through unchanged as vipSessionTypes.
    data class VipSessionType(
        @PropertyName("label") val label: String = "",
        @PropertyName("value") val value: String = ""
    )

    // Uses the raw status string, not getLifecycleState, so the open-capacity rule that hides
    // Imminent has no effect here. Past sessions with any recorded video give the closed info, and
    // live sessions with any live video give the normal info. Every other case, including
    // imminent, future and unknown statuses, gives null.
    private fun getVideoSessionStateInfo(): SessionStateInfo? {
        val lifecycleStatus = instance.lifecycle.status
        return when (lifecycleStatus) {
            Lifecycle.LifecycleStatus.PAST.id -> {
                if (hasVideo()) {
                    SessionStateInfoClosed
                } else {
                    null
                }
            }

            Lifecycle.LifecycleStatus.LIVE.id -> {
                if (hasLiveVideo()) {
                    SessionStateInfoNormal
                } else {
                    null
                }
            }

            else -> {
                null
            }
        }
    }

    // True when at least one media entry reports a video; an empty media list gives false.
    private fun hasVideo(): Boolean {
        val hasVideo = media.firstOrNull { it.hasVideo() } != null
        return hasVideo
    }

    // True when at least one media entry reports live video; with no media it is false, so a live
    // session shows no video info.
    private fun hasLiveVideo(): Boolean {
        val hasLiveVideo = media.firstOrNull { it.hasLiveVideo() } != null
        return hasLiveVideo
    }

    // add_to_calendar takes precedence over the current event's open-capacity flag. When no event
    // is loaded, orNull gives null, the comparison with true fails and the plain reserved text is
    // used.
    private fun getReservedString(): Int {
        return when {
            add_to_calendar -> R.string.sessions_status_added
            EventRepository.currentEvent.orNull()?.openCapacitySessions == true ->
                R.string.sessionsOpenCapacity_reserved
            else -> R.string.sessions_status_reserved
        }
    }

    private fun getShowImminentState(): Boolean {
        // Returns false if the current event is present but null, or uses open capacity sessions.
        val currentEvent = EventRepository.currentEvent

        // When isPresent is false the event is not examined and the imminent state is shown.
        if (currentEvent.isPresent) {
            val event = currentEvent.orNull()
            if (event == null || event.openCapacitySessions) {
                return false
            }
        }
        return true
    }

    // Past and Live come straight from the status string. Imminent also needs
    // getShowImminentState. Otherwise, and for "future" or any unrecognised status, the result
    // depends only on can_reserve. Example: status "imminent" with an open-capacity event and
    // can_reserve true gives Upcoming.
    private fun getLifecycleState(): LifecycleState {
        val status = instance.lifecycle.status
        return when {
            status == Lifecycle.LifecycleStatus.PAST.id -> LifecycleState.Past
            status == Lifecycle.LifecycleStatus.LIVE.id -> LifecycleState.Live
            (
                status == Lifecycle.LifecycleStatus.IMMINENT.id &&
                    getShowImminentState()
                ) ->
                LifecycleState.Imminent
            !instance.lifecycle.can_reserve -> LifecycleState.NotReservable
            else -> LifecycleState.Upcoming
        }
    }

    // Joins the long start date and the start-to-end time range with a comma and a space; only the
    // start time supplies the date, even if the end falls on a later day.
    private fun createTimespanWithDateString(): String {
        val date = instance.start_time.toDate().formatDateLong() + ", "
        return date + formatTimeRange(
            instance.start_time.toDate(),
            instance.end_time.toDate()
        )
    }

    // Sessions show their room, and office hours show their building, with a fixed area name when
    // the building is empty. Any other entity type has no location text.
    private fun getLocation(): String {
        return when (entity_type) {
            SessionType2.SESSION.label -> instance.room
            SessionType2.OFFICE_HOUR.label -> {
                when {
                    instance.building.isNotEmpty() -> instance.building
                    else -> "Meet an Expert area"
                }
            }
            else -> ""
        }
    }

    // A stored location_id wins for every entity type. The fixed office-hour id applies only when
    // it is empty, and all other types get an empty string.
    private fun getLocationId(): String {
        return when {
            location_id.isNotEmpty() -> location_id
            entity_type == SessionType2.OFFICE_HOUR.label -> "Meet an Expert"
            else -> ""
        }
    }

    // Maps every category before picking the first one of type INVITE_ONLY; with none, the label
    // is the empty string.
    private fun getInviteOnlyLabel(): String {
        return categories.map(ContentCategory::mapToContentCategoryData)
            .firstOrNull { contentCategory -> contentCategory.type == FilterType.INVITE_ONLY }
            ?.label ?: ""
    }

    // Start Audience / Type strings
    private fun getSessionTypeFromCategories(): ContentCategoryData? {
        // Does the same lookup as getSessionAudienceFromCategories, but for the SESSION_TYPE
        // filter. Mapping is lazy, so it stops at the first match.
        return categories
            .asSequence()
            .map { contentCategory -> contentCategory.mapToContentCategoryData() }
            .firstOrNull { contentCategory -> contentCategory.type == FilterType.SESSION_TYPE }
    }

    // The audience is the label of the first CATEGORY entry, and both parts of each pair must be
    // non-blank. Example: audience "Developers", session_type "Breakout" and abbreviation "DEV101"
    // give "Developers · Breakout", a line break, then "DEV101". Without the audience, the result
    // is "Breakout · DEV101". If session_type and abbreviation are both blank, a lone audience is
    // dropped and the empty abbreviation is returned.
    private fun getTypeString(): String {
        val sessionAudience = getSessionAudienceFromCategories()?.label ?: ""
        return when {
            sessionAudience.isNotBlank() && abbreviation.isNotBlank() && session_type.isNotBlank() ->
                String.format("%s \u00B7 %s\n%s", sessionAudience, session_type, abbreviation)
            abbreviation.isNotBlank() && session_type.isNotBlank() -> String.format("%s \u00B7 %s", session_type, abbreviation)
            sessionAudience.isNotBlank() && session_type.isNotBlank() -> String.format("%s \u00B7 %s", sessionAudience, session_type)
            abbreviation.isNotBlank() && sessionAudience.isNotBlank() -> String.format("%s \u00B7 %s", sessionAudience, abbreviation)
            session_type.isBlank() -> abbreviation
            else -> session_type
        }
    }

    // Categories are mapped lazily, so mapping stops at the first CATEGORY match; the result is
    // null when there is none.
    private fun getSessionAudienceFromCategories(): ContentCategoryData? {
        return categories
            .asSequence()
            .map { contentCategory -> contentCategory.mapToContentCategoryData() }
            .firstOrNull { contentCategory -> contentCategory.type == FilterType.CATEGORY }
    }
}
