/*
 * Formats dates and times for display by turning each Date into a ZonedDateTime, either in the
 * current event's time zone or in the device zone when useDefaultLocalTime is set. The formatters
 * and the event zone are rebuilt on every access, so output follows changes to the locale and the
 * current event. Short times go through formatTimeSimpleWithMinutes, which drops the minutes from
 * on-the-hour times, and formatTimeRange, which also drops an AM or PM that appears twice.
 */
package com.google.cloud.next.util

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.EventData
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale

/**
 * Uses SimpleDateFormat's default time zone, which is the device's, not the event zone used
 * elsewhere here.
 */
fun Date.toDateString(): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return sdf.format(this)
}

fun Date.formatTimeSimple(useDefaultLocalTime: Boolean = false) =
    this.toZonedDateTime(useDefaultLocalTime).formatTimeSimpleWithMinutes().uppercase(Locale.getDefault())

fun Date.toZonedDateTime(useDefaultLocalTime: Boolean = false): ZonedDateTime {
    val zdt: ZonedDateTime

    if (useDefaultLocalTime){
        zdt = Instant.ofEpochMilli(this.time).atZone(ZoneId.of(ZoneId.systemDefault().id))
    }else {
        zdt = Instant.ofEpochMilli(this.time).atZone(ZoneId.of(eventTimeZoneId))
    }
    return zdt
}

val currentLocalDate: LocalDate
    get() = LocalDate.now(ZoneId.of(eventTimeZoneId))

fun formatTimeRange(start: Date, end: Date, useDefaultLocalTime: Boolean = false, alwaysShowMinutes: Boolean = false): String {
    val builder =
        StringBuilder().append(
            start.toZonedDateTime(useDefaultLocalTime).formatTimeSimpleWithMinutes(alwaysShowMinutes),
        ).append("\u2013").append(end.toZonedDateTime(useDefaultLocalTime).formatTimeSimpleWithMinutes(alwaysShowMinutes))
    var timeString = builder.toString()
    // Splitting on " am" gives three or more parts only when it occurs at least twice, e.g. "9
    // AM–10 AM" splits into "9", "–10", "" and becomes "9–10"; a mixed "11 AM–1 PM" is left alone.
    if (timeString.lowercase(Locale.getDefault()).split(" am").size >= 3) {
        timeString = timeString.replace(" am", "", ignoreCase = true)
    } else if (timeString.lowercase(Locale.getDefault()).split(" pm").size >= 3) {
        timeString = timeString.replace(" pm", "", ignoreCase = true)
    }
    return timeString
}

/**
 * isEqual compares instants, so the same moment in two different zones counts as equal.
 */
fun ZonedDateTime.isBeforeOrEqual(other: ZonedDateTime): Boolean =
    this.isBefore(other) || this.isEqual(other)

fun ZonedDateTime.isAfterOrEqual(other: ZonedDateTime): Boolean =
    this.isAfter(other) || this.isEqual(other)

/**
 * Builds a DateTimeFormatter for the day tabs (day of week and day of month)
 *
 */
private val localizedTabDateFormatter: DateTimeFormatter
    get() = DateTimeFormatter.ofPattern(
        if (Locale.getDefault().language == Locale.JAPANESE.language) "d日 (EEE)"
        else "EEE d",
    ).withLocale(Locale.getDefault())

fun ZonedDateTime.toTabDateFormat() = localizedTabDateFormatter.format(this)

private val longDateFormatter: DateTimeFormatter
    get() {
        // Lets the locale choose the order of full weekday, full month and day of month; the fixed
        // pattern is used only if no pattern comes back.
        val bestPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMMd")
        return DateTimeFormatter.ofPattern(bestPattern ?: "EEEE, MMMM d")
    }

private val shortTimeFormatter: DateTimeFormatter
    get() {
        val locale = if (Locale.getDefault().language == Locale.JAPANESE.language) {
            // Japanese times are formatted with the English locale
            Locale.ENGLISH
        } else {
            Locale.getDefault()
        }
        // This is the locale's own style; UserPreferences.is24HourFormat does not change this
        // pattern.
        return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale)
    }

fun Date.formatTime(useDefaultLocalTime: Boolean) = shortTimeFormatter.format(this.toZonedDateTime(useDefaultLocalTime)).uppercase(Locale.getDefault())

/**
 * A fresh Formatter per call keeps earlier results from being appended, and passing the start's
 * zone makes DateUtils render the range in the event zone.
 */
fun formatDateRange(context: Context, start: Date, end: Date): String {
    return DateUtils.formatDateRange(
        context,
        Formatter(),
        start.toZonedDateTime().toInstant().toEpochMilli(),
        end.toZonedDateTime().toInstant().toEpochMilli(),
        DateUtils.FORMAT_NO_YEAR,
        start.toZonedDateTime().zone.id,
    ).toString()
}

fun Date.formatDateLong(useDefaultLocalTime: Boolean = false) = longDateFormatter.format(this.toZonedDateTime(useDefaultLocalTime))

fun ZonedDateTime.toDate(): Date {
    // Goes through whole epoch seconds, so sub-second parts are dropped: 10:00:00.750 becomes
    // 10:00:00.000.
    return DateTimeUtils.toDate(Instant.ofEpochSecond(this.toEpochSecond()))
}

fun Date.toDateAtStartOfDay(): Date {
    val end = toZonedDateTime()
   // Midnight at the start of the same calendar day in the event zone.
   return (end.toLocalDate().atStartOfDay(end.zone)).toDate()
}
/*
    Drops ":00" from times on the hour, unless the 24 hour format is set
    or minutes are always to be shown.
 */
fun ZonedDateTime.formatTimeSimpleWithMinutes(alwaysShowMinutes: Boolean = false): String {
    val localeTimeFormat = shortTimeFormatter.format(this)

    // Example: 9:00 AM in 12-hour mode becomes "9 AM", while 9:30 AM or any time in 24-hour mode
    // keeps its minutes.
    return if (this.minute != 0 || UserPreferences.is24HourFormat || alwaysShowMinutes){
        localeTimeFormat // Minutes should be shown
    } else {
        localeTimeFormat.replace(":00","", true)
    }.uppercase(Locale.getDefault())
}

fun Date.getTimePeriod(end: Date): String {
    val date = formatDateLong()
    val startTime = toZonedDateTime()
    val endTime = end.toZonedDateTime()
    // Uses MEDIUM style in the default locale, without the English override for Japanese; the date
    // part comes from the start only.
    val timeFormat = DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM).withLocale(Locale.getDefault())
    val startTimeString = timeFormat.format(startTime).uppercase(Locale.getDefault())
    val endTimeString = timeFormat.format(endTime).uppercase(Locale.getDefault())

    return "$date, $startTimeString - $endTimeString"
}

private val eventTimeZoneId: String
    get() {

        // With no current event or no zone set, the device zone is used.
        val currentEvent = EventRepository.currentEvent.orNull() as EventData?
        return currentEvent?.timeZone ?: ZoneId.systemDefault().id
    }
