/*
 * Turns a map of tracks to their sessions into a list of tracks, setting each track's full flag
 * from whether its session list is empty.
 */
package com.google.cloud.next.officehours

import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.cloud.next.schedule.UserSessionData

// Marks tracks without any available session as full
internal object TrackSummaryMapper : io.reactivex.functions.Function<Map<OfficeHoursTrackData, List<UserSessionData>>, List<OfficeHoursTrackData>> {
  override fun apply(map: Map<OfficeHoursTrackData, List<UserSessionData>>): List<OfficeHoursTrackData> =
      map.entries.map {
        // Overwrites any earlier full value: an empty list gives true, and two sessions give
        // false.
        it.key.copy(full = it.value.isEmpty())
      }
}
