package com.google.cloud.next.ui.model

import com.google.cloud.next.ui.model2.MediaType
import timber.log.Timber

/**
 * Lightweight class to contain media information.
 */
class MediaData(
        val mediaType: MediaType,
        val caption: String,
        val url: String
) {
    /**
     * Returns a YouTube thumbnail url for video media and an empty string otherwise.
     * The max-resolution thumbnail is used unless [defaultThumbnail] is set.
     */
    fun getPreviewImageUrl(defaultThumbnail: Boolean = false) : String {
        // Only VIDEO and LIVE_VIDEO produce a thumbnail; every other type gives an empty string.
        val imageUrl = when (mediaType) {
            MediaType.VIDEO, MediaType.LIVE_VIDEO -> {
                val videoImageUrl = if (!defaultThumbnail){
                    getMaxResThumbnailUrl(url)
                } else {
                    getDefaultThumbnailUrl(url)
                }
                Timber.d("Generated youtube preview image url: $videoImageUrl from videoUrl: $url")
                videoImageUrl
            }
            else -> ""
        }
        return imageUrl
    }

    /**
     * Builds the max-resolution thumbnail url from the video id at the end of [videoUrl].
     */
    private fun getMaxResThumbnailUrl(videoUrl: String) : String {
        // Matches any url with a host-like segment followed by "/"; a url without "/" gives an
        // empty string.
        return if (videoUrl.contains("(http[s]?:\\/\\/)?([^\\/\\s]+\\/)(.*)".toRegex())) {
            val videoId = videoUrl.split("/").last().replace("watch?v=", "").substringBefore("&")
            "https://img.youtube.com/vi/%s/maxresdefault.jpg".format(videoId)
        } else {
            ""
        }
    }

    /**
     * Builds the default (0.jpg) thumbnail url from the video id at the end of [videoUrl].
     */
    private fun getDefaultThumbnailUrl(videoUrl: String) : String {
        // Same id extraction as the max-res url; only the image file name differs.
        return if (videoUrl.contains("(http[s]?:\\/\\/)?([^\\/\\s]+\\/)(.*)".toRegex())) {
            val videoId = videoUrl.split("/").last().replace("watch?v=", "").substringBefore("&")
            "https://img.youtube.com/vi/%s/0.jpg".format(videoId)
        } else {
            ""
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaData) return false

        return other.mediaType == this.mediaType && other.caption == this.caption && other.url == this.url
    }

    override fun hashCode(): Int {
        var result = mediaType.hashCode()
        result = 31 * result + caption.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaData(mediaType=$mediaType, caption=$caption, url=$url)"
    }

}
