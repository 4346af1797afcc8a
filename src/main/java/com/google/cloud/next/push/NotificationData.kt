package com.google.cloud.next.push

import com.google.cloud.next.result.Link
import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * Data of a notification, with the Firestore property names of its fields. Push payloads arrive
 * as maps of String keys to String values and are converted into this class.
 */
internal data class NotificationData(
  @PropertyName("comm_type") val comm_type: String = "",
  @PropertyName("id") var id: String = "",
  @PropertyName("title") val title: String = "",
  @PropertyName("body") val body: String = "",

  // Title and body shown on the system notification; the plain title and body are used when
  // these are blank.
  @PropertyName("push_title") val push_title: String = "",
  @PropertyName("push_body") val push_body: String = "",
  @PropertyName("timestamp") val timestamp: Date? = null,
  @PropertyName("media") val media_type: String = "",
  @PropertyName("media") val media_url: String = "",
  @PropertyName("media") val media_caption: String = "",
  @PropertyName("read") val read: Boolean = true,
  @PropertyName("link") val link_type: String = "",
  @PropertyName("link") val link_source: String = "",
  @PropertyName("link") val link_url: String = "",
) {
  /**
   * Link takes source, type and url in that order, which differs from the field order above.
   */
  fun getLink(): Link = Link(link_source, link_type, link_url)

  /**
   * Reads flat link_type, link_source and link_url keys. Any missing key becomes an empty string
   * rather than null.
   */
  companion object {
    /**
     * Converts a push payload; timestamp, media fields and read keep their defaults.
     */
    fun fromPushData(body: Map<String, String>) = NotificationData(
      comm_type = body["comm_type"] ?: "",
      id = body["id"] ?: "",
      title = body["title"] ?: "",
      body = body["body"] ?: "",
      push_title = body["push_title"] ?: "",
      push_body = body["push_body"] ?: "",
      link_type = body["link_type"] ?: "",
      link_source = body["link_source"] ?: "",
      link_url = body["link_url"] ?: ""
    )
  }
}
