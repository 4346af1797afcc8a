/*
 * Pairs a schedule day tab's display name with its TimedEvent date.
 */
package com.google.cloud.next.schedule

import com.google.cloud.next.data.event.config.TimedEvent

data class MyScheduleDayTabData(
  val tabName: String,
  val date: TimedEvent
)
