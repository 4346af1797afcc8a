/*
 * Reservation holding an office-hours request, passing its id up to Reservation.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.config.params.OfficeHoursRequest

data class OfficeHoursReservation(override val id: String, val request: OfficeHoursRequest) : Reservation(id)
