/*
 * Two small formatters: formatTime renders a Date as 24-hour "HH:mm" through toZonedDateTime, and
 * toUnitedStatesWeekDayFormat renders the abbreviated weekday and day of month in US English.
 */
package com.google.cloud.next.analytics

import com.google.cloud.next.util.toZonedDateTime
import org.threeten.bp.ZonedDateTime
import java.util.Date
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

fun formatTime(date: Date, useDefaultLocalTime: Boolean = false): String =
    DateTimeFormatter.ofPattern("HH:mm").format(date.toZonedDateTime(useDefaultLocalTime))

fun ZonedDateTime.toUnitedStatesWeekDayFormat(): String =
    DateTimeFormatter.ofPattern("EEE d")
        .withLocale(Locale.US)
        .format(this)
