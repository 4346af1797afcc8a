/*
 * Reservation for a session; as a data class, equality follows the id alone.
 */
package com.google.cloud.next.sessions

internal data class SessionReservation(override val id: String) : Reservation(id)
