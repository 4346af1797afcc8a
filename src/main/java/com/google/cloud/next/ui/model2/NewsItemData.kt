package com.google.cloud.next.ui.model2

import com.google.cloud.next.result.Link
import com.google.cloud.next.ui.model.MediaData

/**
 * Data class for displaying in the feed
 */
data class NewsItemData(
    val feedId: String,
    val attendeeTypes: List<String>,
    val headline: String,
    val formattedDate: String,
    val formattedTime: String,
    val content: String,
    val mediaData: MediaData?,
    val link: Link?
)
