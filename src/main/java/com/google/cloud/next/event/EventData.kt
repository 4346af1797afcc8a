/*
 * Describes one event's configuration, with every property defaulted so an instance can be built
 * from partial data. Equality and hashing cover all constructor properties, including the raw site
 * URL rather than the derived siteUrl. Ordering compares events by the start of their first
 * scheduled day. EventAdapter reads selectableMinVersion and location from it to decide how each
 * event's row looks.
 */
package com.google.cloud.next.event

import com.google.cloud.next.data.event.config.EventDayData
import com.google.cloud.next.version.VersionNumber

class EventData(
    val id: String = "",
    val attendeeTypeConfigs: List<AttendeeTypeConfigData> = emptyList(),
    val availableOnMobile: Boolean = false,
    val canAddContacts: Boolean = false,
    val chronology: Map<String, List<EventDayData>> = emptyMap(),
    val connectEnabled: Boolean = false,
    val defaultLanguage: String = "",
    val hideAllSponsorsTab: Boolean = false,
    val hideSpeakerSections: Boolean = false,
    val location: String = "",
    val name: String = "",
    val officeHoursEnabled: Boolean = false,
    val openCapacitySessions: Boolean = false,
    val registrationClosed: Boolean = false,
    val selectableMinVersion: VersionNumber? = null,
    val sessionCheckInEnabled: Boolean = false,
    val showSessionHasVideoFilter: Boolean = false,
    val showSessionStillAvailableFilter: Boolean = false,
    private val rawSiteUrl: String? = null,
    val slug: String = "",
    val speakerImageColor: Boolean = false,
    val supportEmail: String = "",
    val timeZone: String = "",
    val wave: String = "",
    val wifi: EventWifiData? = null,
) : Comparable<EventData> {
    /**
     * Returns the supplied URL, or a fixed default address when none was given; only null triggers
     * the fallback, so any non-null string is returned unchanged.
     */
    val siteUrl: String
        get() = rawSiteUrl ?: "https://events.example"

    /**
     * Lower-cases the slug before comparing, so "Tokyo" and "TOKYO" both yield false and any other
     * slug yields true.
     */
    val isNotTokyo: Boolean
        get() = slug.lowercase() != "tokyo"

    /**
     * Takes the first list in the map's iteration order and that list's first day, then compares
     * their start values; an empty chronology or an empty first day list makes first() throw
     * NoSuchElementException.
     */
    override fun compareTo(other: EventData): Int {
        return chronology.values.first().first().start.compareTo(other.chronology.values.first().first().start)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventData) return false

        // List and map fields compare element by element, so attendeeTypeConfigs relies on
        // AttendeeTypeConfigData.equals and chronology relies on the equality of its day entries.
        return id == other.id &&
            attendeeTypeConfigs == other.attendeeTypeConfigs &&
            availableOnMobile == other.availableOnMobile &&
            canAddContacts == other.canAddContacts &&
            chronology == other.chronology &&
            connectEnabled == other.connectEnabled &&
            defaultLanguage == other.defaultLanguage &&
            hideAllSponsorsTab == other.hideAllSponsorsTab &&
            hideSpeakerSections == other.hideSpeakerSections &&
            location == other.location &&
            name == other.name &&
            officeHoursEnabled == other.officeHoursEnabled &&
            openCapacitySessions == other.openCapacitySessions &&
            registrationClosed == other.registrationClosed &&
            selectableMinVersion == other.selectableMinVersion &&
            sessionCheckInEnabled == other.sessionCheckInEnabled &&
            showSessionHasVideoFilter == other.showSessionHasVideoFilter &&
            showSessionStillAvailableFilter == other.showSessionStillAvailableFilter &&
            rawSiteUrl == other.rawSiteUrl &&
            slug == other.slug &&
            speakerImageColor == other.speakerImageColor &&
            supportEmail == other.supportEmail &&
            timeZone == other.timeZone &&
            wave == other.wave &&
            wifi == other.wifi
    }

    /**
     * Uses a 31-multiplier fold over the same fields equals checks: booleans add 1 or 0, and a
     * null selectableMinVersion, rawSiteUrl or wifi adds 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + attendeeTypeConfigs.hashCode()
        result = 31 * result + (if (availableOnMobile) 1 else 0)
        result = 31 * result + (if (canAddContacts) 1 else 0)
        result = 31 * result + chronology.hashCode()
        result = 31 * result + (if (connectEnabled) 1 else 0)
        result = 31 * result + defaultLanguage.hashCode()
        result = 31 * result + (if (hideAllSponsorsTab) 1 else 0)
        result = 31 * result + (if (hideSpeakerSections) 1 else 0)
        result = 31 * result + location.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (officeHoursEnabled) 1 else 0)
        result = 31 * result + (if (openCapacitySessions) 1 else 0)
        result = 31 * result + (if (registrationClosed) 1 else 0)
        result = 31 * result + (selectableMinVersion?.hashCode() ?: 0)
        result = 31 * result + (if (sessionCheckInEnabled) 1 else 0)
        result = 31 * result + (if (showSessionHasVideoFilter) 1 else 0)
        result = 31 * result + (if (showSessionStillAvailableFilter) 1 else 0)
        result = 31 * result + (rawSiteUrl?.hashCode() ?: 0)
        result = 31 * result + slug.hashCode()
        result = 31 * result + (if (speakerImageColor) 1 else 0)
        result = 31 * result + supportEmail.hashCode()
        result = 31 * result + timeZone.hashCode()
        result = 31 * result + wave.hashCode()
        result = 31 * result + (wifi?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The siteUrl entry prints the raw stored value, which may be null, not the defaulted
        // siteUrl property.
        return "EventData(id=$id, attendeeTypeConfigs=$attendeeTypeConfigs, availableOnMobile=$availableOnMobile, canAddContacts=$canAddContacts, chronology=$chronology, connectEnabled=$connectEnabled, defaultLanguage=$defaultLanguage, hideAllSponsorsTab=$hideAllSponsorsTab, hideSpeakerSections=$hideSpeakerSections, location=$location, name=$name, officeHoursEnabled=$officeHoursEnabled, openCapacitySessions=$openCapacitySessions, registrationClosed=$registrationClosed, selectableMinVersion=$selectableMinVersion, sessionCheckInEnabled=$sessionCheckInEnabled, showSessionHasVideoFilter=$showSessionHasVideoFilter, showSessionStillAvailableFilter=$showSessionStillAvailableFilter, siteUrl=$rawSiteUrl, slug=$slug, speakerImageColor=$speakerImageColor, supportEmail=$supportEmail, timeZone=$timeZone, wave=$wave, wifi=$wifi)"
    }
}
