/*
 * Models the news feed list's rows as a sealed type, either a header's text or a news item with
 * its attendee-type badges, so adapter when branches stay exhaustive.
 */
package com.google.cloud.next.newsfeed.list

import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.ui.model2.NewsItemData

sealed class NewsFeedItem {
    data class Header(val headerText: String) : NewsFeedItem()
    data class NewsItem(
        val item: NewsItemData,
        val attendeeTypeBadges: List<AttendeeTypeBadge>
    ) : NewsFeedItem()
}
