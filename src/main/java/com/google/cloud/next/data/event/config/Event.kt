/*
 * Represents an event document read from Firestore and flattens it into EventData. Named fields
 * map across directly. Feature switches come from the loosely typed config map, and each is read
 * as either opt-in (only true enables it) or opt-out (anything but false enables it). Attendee
 * types and chronology days are converted by their own mappers, and the wifi entry is converted
 * lazily through a Gson round trip. mapToEventData copies whatever id holds when it is called, so
 * it carries the document id only after onSetDocumentId has run.
 */
package com.google.cloud.next.data.event.config

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.event.AttendeeTypeConfigData
import com.google.cloud.next.event.EventData
import com.google.cloud.next.version.VersionNumber
import com.google.cloud.next.util.isDemo
import com.google.firebase.firestore.PropertyName
import com.google.gson.Gson

/**
 * Every property has a default, so Firestore can build the object with a no-argument constructor,
 * and id is a var because it is filled in afterwards.
 */
data class Event(
    var id: String = "",
    @PropertyName("attendee_types")
    val attendee_types: Map<String, AttendeeTypeConfig> = mapOf(),
    @PropertyName("chronology")
    val chronology: Map<String, EventDateInfo> = mapOf(),
    @PropertyName("config")
    val config: Map<String, Any> = mapOf(),
    @PropertyName("default_language")
    val default_language: String = "",
    @PropertyName("location")
    val location: String = "",
    @PropertyName("name")
    val name: String = "",
    @PropertyName("open_capacity_sessions")
    val open_capacity_sessions: Boolean = false,
    @PropertyName("registration_closed")
    val registration_closed: Boolean = false,
    @PropertyName("slug")
    val slug: String = "",
    @PropertyName("support_email")
    val support_email: String = "",
    @PropertyName("time_zone")
    val time_zone: String = "",
    @PropertyName("wave")
    val wave: String = ""
) : FirestoreDocument() {

  override fun onSetDocumentId(documentId: String) {
    super.onSetDocumentId(documentId)
    id = documentId
  }

  fun mapToEventData(): EventData {
    val attendeeTypeConfigData = ArrayList<AttendeeTypeConfigData>()

    // Each map key becomes the id of its attendee type.
    attendee_types.forEach { (typeId, attendeeTypeConfig) ->
      attendeeTypeConfig.mapToAttendeeTypeConfigData(typeId)?.let { attendeeTypeConfigData.add(it) }
    }

    // Opt-in: a missing key, a non-Boolean value or false all give false unless isDemo is set.
    val availableOnMobile: Boolean = config[CONFIG_AVAILABLE_ON_MOBILE] == true || isDemo
    // Opt-out: a missing key gives null, and null != false is true, so the switch defaults to on.
    val badgeInEnabled: Boolean = config[CONFIG_BADGE_IN_ENABLED] != false
    val canAddContacts: Boolean = config[CONFIG_CAN_ADD_CONTACTS] != false
    // Keys are kept, and each entry's days list is mapped to EventDayData.
    val chronology = chronology.mapValues { day ->
      day.value.days.map { it.mapToEventDayData() }
    }
    val connectEnabled: Boolean = config[CONFIG_CONNECT_ENABLED] != false
    val hideAllSponsorsTab: Boolean = config[CONFIG_HIDE_ALL_SPONSORS_TAB] == true
    val hideSpeakerSections: Boolean = config[CONFIG_HIDE_SPEAKER_SECTIONS] == true
    val canMeetExpert: Boolean = config[CONFIG_CAN_MEET_EXPERT] != false
    // Whatever type is stored is converted with toString before parsing, and the result may be
    // null.
    val selectableOnAndroidMinVersion: VersionNumber? = VersionNumber.parse(config[CONFIG_SELECTABLE_MIN_VERSION]
        ?.toString() ?: "")
    val showSessionHasVideo: Boolean = config[SHOW_SESSION_HAS_VIDEO] != false
    val showSessionStillAvailable: Boolean = config[SHOW_SESSION_STILL_AVAILABLE] != false
    // Stays null when site_url is absent.
    val siteUrl: String? = config[CONFIG_SITE_URL]?.toString()
    val speakerImageColor: Boolean = config[CONFIG_SPEAKER_IMAGE_COLOR] != false

    val wifiData = wifi?.mapToEventWifiData()

    // badge_in_enabled feeds sessionCheckInEnabled, and can_meet_expert feeds officeHoursEnabled.
    return EventData(id = id,
        attendeeTypeConfigs = attendeeTypeConfigData,
        availableOnMobile = availableOnMobile,
        sessionCheckInEnabled = badgeInEnabled,
        canAddContacts = canAddContacts,
        chronology = chronology,
        connectEnabled = connectEnabled,
        defaultLanguage = default_language,
        hideAllSponsorsTab = hideAllSponsorsTab,
        hideSpeakerSections = hideSpeakerSections,
        location = location,
        name = name,
        officeHoursEnabled = canMeetExpert,
        openCapacitySessions = open_capacity_sessions,
        registrationClosed = registration_closed,
        selectableMinVersion = selectableOnAndroidMinVersion,
        showSessionHasVideoFilter = showSessionHasVideo,
        showSessionStillAvailableFilter = showSessionStillAvailable,
        rawSiteUrl = siteUrl,
        slug = slug,
        speakerImageColor = speakerImageColor,
        supportEmail = support_email,
        timeZone = time_zone,
        wave = wave,
        wifi = wifiData)
  }

  // Converts the raw "wifi" config entry into EventWifiInfo through a JSON round trip.
  val wifi: EventWifiInfo? by lazy {
    // Computed once per instance. An absent entry serializes to JSON null, which Gson reads back
    // as null.
    Gson().fromJson(Gson().toJson(config[CONFIG_WIFI]), EventWifiInfo::class.java)
  }

  /**
   * Keys into the config map, read only by mapToEventData and wifi.
   */
  companion object {
    private const val CONFIG_AVAILABLE_ON_MOBILE = "available_on_mobile"
    private const val CONFIG_BADGE_IN_ENABLED = "badge_in_enabled"
    private const val CONFIG_CAN_ADD_CONTACTS = "can_add_contacts"
    private const val CONFIG_CONNECT_ENABLED = "connect_enabled"
    private const val CONFIG_HIDE_ALL_SPONSORS_TAB = "hide_all_sponsors_tab"
    private const val CONFIG_HIDE_SPEAKER_SECTIONS = "hide_speaker_sections"
    private const val CONFIG_CAN_MEET_EXPERT = "can_meet_expert"
    private const val CONFIG_SELECTABLE_MIN_VERSION = "selectable_on_android_min_version"
    private const val SHOW_SESSION_HAS_VIDEO = "show_session_has_video"
    private const val SHOW_SESSION_STILL_AVAILABLE = "show_session_still_available"
    private const val CONFIG_SITE_URL = "site_url"
    private const val CONFIG_SPEAKER_IMAGE_COLOR = "speaker_image_color"
    private const val CONFIG_WIFI = "wifi"
  }
}
