/*
 * Models whether the user is signed out, a guest, or signed in with user data, and exposes
 * permissions and lists derived from that state. Each property branches on the state:
 * Unauthenticated and Guest yield false or an empty list, while Authenticated reads from its
 * UserData. attendeeTypeConfigs also reads the current event from EventRepository, so its result
 * can change as that event changes.
 */
package com.google.cloud.next.user

import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.content.UserData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.AttendeeTypeConfigData

/**
 * A class that represents the logged in user's authentication state
 */
sealed class AuthState {

    // Not logged in
    object Unauthenticated : AuthState()

    object Guest : AuthState()

    data class Authenticated(val user: UserData, val userContainsPii: Boolean) : AuthState()

    val isRegistered: Boolean get() {
        return when (this) {
            is Unauthenticated -> false
            is Guest -> false
            is Authenticated -> user.isRegistered
        }
    }

    val attendeeTypeConfigs: List<AttendeeTypeConfigData> get() {
        return when (this) {
            is Unauthenticated -> emptyList()
            is Guest -> emptyList()
            is Authenticated -> run {
                // With no current event, the config list and the result are empty.
                val eventData = EventRepository.currentEvent.orNull()
                val attendeeTypeConfigs: List<AttendeeTypeConfigData> = eventData?.attendeeTypeConfigs ?: emptyList()
                // Keeps a config when any of the user's attendee types has a value matching its
                // id; a type with value googler keeps every config. User types [speaker] with
                // configs [speaker, press] give [speaker].
                attendeeTypeConfigs.filter { config ->
                    user.attendeeTypes.any { type -> type.value == ("googler") || type.value == config.id }
                }
            }
        }
    }

    val attendeeTypes: List<AttendeeTypeData> get() {
        return when (this) {
            is Unauthenticated -> emptyList()
            is Guest -> emptyList()
            is Authenticated -> this.user.attendeeTypes
        }
    }

    val canReserveMeetings: Boolean get() {
        return when (this) {
            is Unauthenticated -> false
            is Guest -> false
            is Authenticated -> this.user.canReserveMeetings
        }
    }

    val canReserveSessions: Boolean get() {
        return when (this) {
            is Unauthenticated -> false
            is Guest -> false
            is Authenticated -> this.user.canReserveSessions
        }
    }

    val scheduleTokens: List<String> get() {
        return when (this) {
            is Unauthenticated -> emptyList()
            is Guest -> emptyList()
            is Authenticated -> this.user.scheduleTokens
        }
    }
}
