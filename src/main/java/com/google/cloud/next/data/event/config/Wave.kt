/*
 * Describes one wave by id, name and a free-form config map, and exposes named feature flags read
 * from that map. Each flag is true only when its key maps to the Boolean true; a missing key or
 * any other value counts as false.
 */
package com.google.cloud.next.data.event.config

import com.google.firebase.firestore.PropertyName

data class Wave(
    @PropertyName("id") var id: String = "",
    @PropertyName("name") val name: String = "",
    @PropertyName("config") val config: Map<String, Any> = mapOf()
) {

    /**
     * Comparing with true instead of casting means a non-Boolean value, such as the string "true",
     * gives false rather than throwing.
     */
    val officeHoursEnabled: Boolean get() = config[CONFIG_CAN_MEET_EXPERT] == true

    val sessionCheckInEnabled: Boolean get() = config[CONFIG_BADGE_IN_ENABLED] == true

    val connectEnabled: Boolean get() = config[CONFIG_CONNECT_ENABLED] == true

    val canAddContacts: Boolean get() = config[CONFIG_CAN_ADD_CONTACTS] == true

    val showSessionStillAvailableFilter: Boolean get() = config[SHOW_SESSION_STILL_AVAILABLE] == true
    val showSessionHasVideoFilter: Boolean get() = config[SHOW_SESSION_HAS_VIDEO] == true

    companion object {
        private const val CONFIG_CAN_MEET_EXPERT = "can_meet_expert"
        private const val CONFIG_BADGE_IN_ENABLED = "badge_in_enabled"
        private const val CONFIG_CONNECT_ENABLED = "connect_enabled"
        private const val CONFIG_CAN_ADD_CONTACTS = "can_add_contacts"
        private const val SHOW_SESSION_STILL_AVAILABLE = "show_session_still_available"
        private const val SHOW_SESSION_HAS_VIDEO = "show_session_has_video"
    }
}
