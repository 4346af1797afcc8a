package com.google.cloud.next.analytics

import com.google.cloud.next.util.toZonedDateTime
import org.threeten.bp.ZonedDateTime
import java.util.Date
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

/**
 * A null status yields null rather than a label.
 */
private fun enabledStateText(status: Boolean?): String? = when (status) {
    true -> "enabled"; false -> "disabled"; else -> null
}

fun Boolean?.statusLabel(): String? = enabledStateText(this)

fun formatTime(date: Date, useDefaultLocalTime: Boolean = false): String =
    DateTimeFormatter.ofPattern("HH:mm").format(date.toZonedDateTime(useDefaultLocalTime))

/**
 * Only the start time receives isShortEvent. The end time always uses formatTime's default. For
 * example, 09:00 to 10:30 gives "09:00–10:30".
 */
fun formatDateRange(beginDate: Date, endDate: Date, isShortEvent: Boolean = false): String =
    (formatTime(beginDate, isShortEvent) +
        "\u2013" +
        formatTime(endDate))
            .toLowerCase()

/**
 * Locale.US keeps the weekday abbreviation fixed whatever the device locale, e.g. "Tue 5".
 */
fun ZonedDateTime.toUnitedStatesWeekDayFormat(): String =
    DateTimeFormatter.ofPattern("EEE d")
        .withLocale(Locale.US)
        .format(this)
