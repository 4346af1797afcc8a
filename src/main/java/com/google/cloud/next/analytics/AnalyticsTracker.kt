package com.google.cloud.next.analytics

import com.google.cloud.next.config.params.OfficeHoursOption
import com.google.cloud.next.content.AttendeeTypeData

object AnalyticsTracker {

    /**
     * Both mappers reduce an item to its raw value string.
     */
    val ValueMapper: (OfficeHoursOption) -> String = { it.value }
    val LabelMapper: (AttendeeTypeData) -> String = { it.value }
}
