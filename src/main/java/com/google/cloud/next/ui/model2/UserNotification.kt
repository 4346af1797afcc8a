/*
 * Holds a user notification with defaults for every field, and converts it to the
 * NotificationItemData form that the feed displays.
 */
package com.google.cloud.next.ui.model2

import com.google.cloud.next.result.Link
import com.google.cloud.next.result.Media
import com.google.cloud.next.util.formatDateLong
import com.google.cloud.next.util.formatTime
import java.util.Date

data class UserNotification(
    val id: String = "",
    val type: String = "",
    val title: String = "",
    val text: String = "",
    val timestamp: Date? = null,
    val media: Media? = null,
    val read: Boolean = true,
    val link: Link? = null,
) {

    /**
     * Type and media are dropped, and the timestamp is split into separate date and time strings
     * by the shared formatters.
     */
    fun toNotificationItemData(): NotificationItemData =
        NotificationItemData(
            id = id,
            headline = title,
            formattedDate = timestamp?.formatDateLong(true).toString(),
            formattedTime = timestamp?.formatTime(true).toString(),
            content = text,
            link = link,
            read = read,
        )
}
