/*
 * Converts a badge's colour strings into colour ints, returning null unless the badge and both of
 * its strings are present.
 */
package com.google.cloud.next.data.event.config

import android.graphics.Color
import com.google.cloud.next.event.AttendeeTypeConfigData

fun mapToBadgeConfigData(badge: AttendeeTypeConfig.BadgeConfig?): AttendeeTypeConfigData.BadgeConfigData? {
  return if (badge != null && badge.background != null && badge.color != null) {
    // parseColor throws on a malformed string, and the background value fills both background
    // fields.
    AttendeeTypeConfigData.BadgeConfigData(
        backgroundColor = Color.parseColor(badge.background),
        textColor = Color.parseColor(badge.color),
        headerBackgroundColor = Color.parseColor(badge.background)
    )
  } else {
    null
  }
}
