package com.google.cloud.next.ui.model2

import com.google.cloud.next.result.Link

/**
 * Data class for displaying in the feed
 */
data class NotificationItemData(
    val id: String = "",
    val headline: String = "",
    val formattedDate: String = "",
    val formattedTime: String = "",
    val content: String = "",
    val link: Link? = null,
    val read: Boolean = true,
)
