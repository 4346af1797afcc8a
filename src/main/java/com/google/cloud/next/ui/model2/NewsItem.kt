/*
 * Holds a news entry with defaults for every field, converts it to the NewsItemData display form,
 * and orders entries by timestamp.
 */
package com.google.cloud.next.ui.model2

import com.google.cloud.next.result.Link
import com.google.cloud.next.result.Media
import com.google.cloud.next.util.formatDateLong
import com.google.cloud.next.util.formatTime
import java.util.Date

data class NewsItem(
    val id: String = "",
    val attendeeTypes: List<String> = listOf(),
    val link: Link? = null,
    val media: Media? = null,
    val text: String = "",
    val timestamp: Date? = null,
    val title: String = ""
) : Comparable<NewsItem> {

    /**
     * Helper function to map [NewsItem] object to [NewsItemData]
     */
    fun toNewsItemData(): NewsItemData =
        NewsItemData(
            feedId = id,
            attendeeTypes = attendeeTypes,
            headline = title,
            formattedDate = timestamp?.formatDateLong(true).toString(),
            formattedTime = timestamp?.formatTime(true).toString(),
            content = text,
            mediaData = media?.mapToMediaData(),
            link = link
        )

    /**
     * Returns 0 when either timestamp is null; otherwise an older item gives a negative result, so
     * sorting puts the oldest items first.
     */
    override fun compareTo(other: NewsItem): Int =
        other.timestamp?.let { timestamp?.compareTo(it) } ?: 0
}
