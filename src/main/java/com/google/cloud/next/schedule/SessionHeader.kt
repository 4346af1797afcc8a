/*
 * Chooses a session's header: office-hour entities get image URLs built from the CDN base and
 * current event, keynotes get a colour from event config, and all others get the default object.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.R
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.AttendeeTypeConfigData
import com.google.cloud.next.result.ImageSize

/**
 * Header shown for a session, chosen from the session's type and the user's attendee types.
 */
sealed class SessionHeader {
    data class Keynote(
        val headerBg: Int = R.drawable.ic_keynote_card_header,
        val backgroundColor: Int? = null
    ) : SessionHeader()

    data class OfficeHours(val imageUrls: ImageSize) : SessionHeader()

    object DefaultSessionHeader : SessionHeader()

    companion object SessionHeaderFactory {
        fun forSession(session: SessionDetailData, attendeeTypes: List<AttendeeTypeConfigData>): SessionHeader {
            if (session.entityType == SessionType2.OFFICE_HOUR) {
                // The last argument is true when any of the user's attendee types has id "leader";
                // with no current event the slug falls back to an empty string.
                val images = OfficeHourImage.buildImage(
                    AppConfig.CDN_BASE_URL,
                    EventRepository.currentEvent.orNull()?.slug ?: "",
                    attendeeTypes.any { it.id == "leader" })
                return OfficeHours(images)
            } else if (session.isKeynote) {
                // The office-hour check runs first, so an office-hour keynote gets images; without
                // an event or configs, Keynote keeps its default drawable and no colour.
                val eventTypes = EventRepository.currentEvent.orNull()?.attendeeTypeConfigs ?: return SessionHeader.Keynote()
                // Header colour comes from the event's config for the user's first attendee type
                var backgroundColor = eventTypes
                    .firstOrNull { eventType -> eventType.id == attendeeTypes.firstOrNull()?.id }
                    ?.badge
                    ?.headerBackgroundColor
                return SessionHeader.Keynote(backgroundColor = backgroundColor)
            } else {
                return SessionHeader.DefaultSessionHeader
            }
        }
    }
}
