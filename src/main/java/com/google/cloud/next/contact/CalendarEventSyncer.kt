/*
 * Writes conference sessions into the device's visible primary calendar through the Android
 * calendar provider, and keeps a session-ID-to-calendar-event-ID mapping in UserPreferences.
 * addEvent first checks the stored event ID against calendar instances within the session's time
 * window. If it is found, that event is updated and -1 is returned; otherwise a new event is
 * inserted and its ID is stored. removeEvent deletes the event by its stored ID and clears the
 * mapping. The two public mutators are synchronized on the instance, so a check-then-insert cannot
 * interleave with another add or remove.
 */
package com.google.cloud.next.contact

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.sessions.SessionDetail
import com.google.cloud.next.util.getStringifiedHtml
import timber.log.Timber
import java.util.TimeZone
import javax.inject.Inject

class CalendarEventSyncer @Inject constructor(
        private val applicationContext: Context,
        private val preferencesManager: UserPreferences
) {

    /**
     * Zone ID written as EVENT_TIMEZONE on inserts only. It starts as the device default and is
     * replaced by setTimeZone; updateEvent never rewrites it.
     */
    private var timeZone: String = TimeZone.getDefault().id

    /**
     * Builds the row for a new event, with start and end as epoch milliseconds. The organizer is
     * the current event's supportEmail, or null when there is no current event.
     */
    private fun composeEventContent(session: SessionDetail): ContentValues {
        // Null when no visible primary calendar exists, in which case CALENDAR_ID is stored as
        // null.
        val calendarId = getPrimaryCalendarId()

        val eventContent = ContentValues().apply {
            put(CalendarContract.Events.DTSTART, session.instance.start_time.toDate().time)
            put(CalendarContract.Events.DTEND, session.instance.end_time.toDate().time)
            put(CalendarContract.Events.TITLE, session.name.getStringifiedHtml())
            put(CalendarContract.Events.DESCRIPTION, session.summary)
            put(CalendarContract.Events.EVENT_LOCATION, session.instance.room)
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            Timber.d("timezone: $timeZone")
            put(CalendarContract.Events.EVENT_TIMEZONE, timeZone)
            put(CalendarContract.Events.ORGANIZER, EventRepository.currentEvent.orNull()?.supportEmail)
            put(CalendarContract.Events.GUESTS_CAN_MODIFY, false)
        }

        return eventContent
    }

    // Queries the visible primary calendar and returns its ID.
    private fun getPrimaryCalendarId(): Long? {
        // The order of these columns matters: the reads below fetch them by index, so 0 is the ID,
        // 1 the account, 2 the display name and 3 the owner.
        val projection = arrayOf(
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT
        )

        val calendarCursor = applicationContext.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                projection,
                "${CalendarContract.Calendars.VISIBLE} = 1 AND ${CalendarContract.Calendars.IS_PRIMARY}=1",
                null,
                null
        )

        // Only the first matching row is used. With no match or a null cursor, row is null and
        // every value below is null.
        val row = calendarCursor?.takeIf { it.moveToNext() }

        val calId = row?.getLong(0)
        val calName = row?.getString(2)
        val calAccountName = row?.getString(1)
        val calOwnerAccount = row?.getString(3)

        Timber.d(
                String.format(
                        "Calendar ID: %s\nDisplay Name: %s\nAccount Name: %s\nOwner Name: %s",
                        calId,
                        calName,
                        calAccountName,
                        calOwnerAccount
                )
        )

        calendarCursor?.close()

        return calId
    }

    /**
     * Queries the Instances table, whose URI needs the window's begin and end appended as path
     * segments. The window here is the session's own start and end in milliseconds, so an event
     * the user moved outside that window counts as missing. When the event is missing, the stored
     * mapping is dropped so the next insert records a fresh ID.
     */
    private fun isEventAlreadyExists(session: SessionDetail): Boolean {
        val startTime = session.instance.start_time.toDate().time
        val endTime = session.instance.end_time.toDate().time
        val eventId = preferencesManager.getCalendarEventId(session.id)
        val projection = arrayOf(CalendarContract.Instances.EVENT_ID, CalendarContract.Events.TITLE)
        val selection = "${CalendarContract.Instances.EVENT_ID} = ?"
        val selectionArgs = arrayOf(eventId.toString())
        val uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon()
        ContentUris.appendId(uriBuilder, startTime)
        ContentUris.appendId(uriBuilder, endTime)
        val instancesUri = uriBuilder.build()
        val cursor = applicationContext.contentResolver.query(
                instancesUri,
                projection,
                selection,
                selectionArgs,
                null
        )
        // A null cursor is treated as no match.
        val isExists = (cursor?.count ?: 0) > 0
        cursor?.close()
        if (!isExists) {
            preferencesManager.removeCalendarEventId(session.id)
        }
        return isExists
    }

    /**
     * Unlike composeEventContent, this writes the raw session.name as the title and leaves
     * location, timezone and organizer unchanged. It returns the number of rows the provider
     * changed.
     */
    private fun updateEvent(session: SessionDetail): Int {
        val calendarId = getPrimaryCalendarId()

        val values = ContentValues().apply {
            put(CalendarContract.Events.DTSTART, session.instance.start_time.toDate().time)
            put(CalendarContract.Events.DTEND, session.instance.end_time.toDate().time)
            put(CalendarContract.Events.TITLE, session.name)
            put(CalendarContract.Events.DESCRIPTION, session.summary)
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
        }

        val calendarEventId = preferencesManager.getCalendarEventId(session.id)
        val eventIdLong = calendarEventId
        val updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventIdLong)
        val rows = applicationContext.contentResolver.update(updateUri, values, null, null)
        Timber.d("Calendar event updated, event name: ${session.name}")
        return rows
    }

    @Synchronized
    fun addEvent(session: SessionDetail): Long {
        // A return of -1 means an existing event was updated rather than inserted; the update's
        // row count is discarded.
        if (isEventAlreadyExists(session)) {
            Timber.d("Event already exists: ${session.name}")
            updateEvent(session)
            return -1
        }
        val eventContent = composeEventContent(session)
        val uri: Uri? =
            applicationContext.contentResolver.insert(CalendarContract.Events.CONTENT_URI, eventContent)
        // The new ID is parsed from the last path segment of the returned URI. If insert returns
        // null, the empty string makes toLong throw NumberFormatException.
        val eventId = (uri?.lastPathSegment ?: "").toLong()
        preferencesManager.putCalendarEventId(session.id, eventId)
        Timber.d("Calendar event added, event name: ${session.name}")
        return eventId
    }

    @Synchronized
    fun removeEvent(sessionId: String): Int {
        val calendarEventId = preferencesManager.getCalendarEventId(sessionId)
        val contentResolver = applicationContext.contentResolver
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId)
        var rows = -1
        try {
            rows = contentResolver.delete(uri, null, null)
            Timber.d("Calendar event deleted, eventId: $calendarEventId")
            // delete reports a count of zero or more, so the mapping is cleared even when no row
            // was removed. Any exception skips the clearing and leaves rows at -1.
            if (rows >= 0) {
                preferencesManager.removeCalendarEventId(sessionId)
            }
        } catch (illegalArg: IllegalArgumentException) {
            illegalArg.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return rows
    }
    /**
     * Affects only events inserted after this call; existing events keep their zone.
     */
    fun setTimeZone(timeZone: String) {
        this.timeZone = timeZone
    }
}
