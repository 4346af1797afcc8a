/*
 * Firestore model of a message; every constructor parameter has a default, so Firestore can build
 * it through the resulting no-argument constructor, and the two mappers turn it into the UI's news
 * item or notification.
 */
package com.google.cloud.next.communique

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.result.Link
import com.google.cloud.next.result.Media
import com.google.cloud.next.ui.model2.NewsItem
import com.google.cloud.next.ui.model2.UserNotification
import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * A message to attendees: a news feed item (events/:slug/lang/:lang/newsfeed) or one of the user's
 * notifications (events/:slug/users/:userId/notifications). The field names are those of the
 * notification push payload ([com.google.cloud.next.push.NotificationData]). The document ID is the
 * item's ID.
 */
data class Communique(
    @PropertyName("attendee_types") val attendee_types: List<String> = listOf(),
    @PropertyName("comm_type") val comm_type: String = "",
    @PropertyName("title") val title: String = "",
    @PropertyName("body") val body: String = "",
    @PropertyName("timestamp") val timestamp: Date? = null,
    @PropertyName("media") val media: Media? = null,
    @PropertyName("link") val link: Link? = null,
    @PropertyName("read") val read: Boolean = true
) : FirestoreDocument() {

    /**
     * comm_type and read are left out; the id is the inherited documentId.
     */
    fun mapToNewsFeedItem() = NewsItem(
        id = documentId,
        attendeeTypes = attendee_types,
        link = link,
        media = media,
        text = body,
        timestamp = timestamp,
        title = title
    )

    /**
     * attendee_types is left out; read defaults to true, so a document without a read field counts
     * as already read.
     */
    fun mapToUserNotification() = UserNotification(
        id = documentId,
        type = comm_type,
        title = title,
        text = body,
        timestamp = timestamp,
        media = media,
        read = read,
        link = link
    )
}
