/*
 * Defines the two kinds of feed row: a notification wrapping its display data, or a header line.
 */
package com.google.cloud.next.newsfeed.list

import com.google.cloud.next.ui.model2.NotificationItemData

/**
 * Items displayed in the feed
 */
sealed class DisplayItem {
    data class NotificationDisplayItem(val item: NotificationItemData) : DisplayItem()
    data class HeaderItem(val headerText: String) : DisplayItem()
}
