/*
 * Holds one attendee type as read from Firestore and converts it into AttendeeTypeConfigData under
 * an id chosen by the caller. Every field is nullable, so a key missing from the document arrives
 * as null. Badge colours are converted by mapToBadgeConfigData.
 */
package com.google.cloud.next.data.event.config

import com.google.cloud.next.event.AttendeeTypeConfigData
import com.google.firebase.firestore.PropertyName

data class AttendeeTypeConfig(
    @PropertyName("abbreviation")
    val abbreviation: String? = null,
    @PropertyName("autofilter")
    val autofilter: Boolean? = null,
    @PropertyName("badge")
    val badge: BadgeConfig? = null,
    @PropertyName("is_default")
    val is_default: Boolean? = null,
    @PropertyName("label")
    val label: String? = null,
    @PropertyName("order")
    val order: Int? = null
) {

  data class BadgeConfig(
      @PropertyName("background")
      val background: String? = null,
      @PropertyName("color")
      val color: String? = null
  )

  // Plain getter name alongside the generated is_default() accessor.
  fun getis_default(): Boolean? = is_default

  /**
   * Null fields fall back to an empty string, false or Int.MAX_VALUE, and is_default is not
   * carried into the result.
   */
  fun mapToAttendeeTypeConfigData(id: String): AttendeeTypeConfigData {
    return AttendeeTypeConfigData(
        id = id,
        abbreviation = abbreviation ?: "",
        autofilter = autofilter ?: false,
        badge = mapToBadgeConfigData(badge),
        label = label ?: "",
        order = order ?: Int.MAX_VALUE
    )
  }
}
