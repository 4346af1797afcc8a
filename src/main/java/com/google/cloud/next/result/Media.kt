/*
 * Firestore-mapped media entry whose type id is resolved through MediaType.FINDER; it reports
 * whether a usable live or recorded video exists and converts itself into MediaData.
 */
package com.google.cloud.next.result

import com.google.cloud.next.ui.model.MediaData
import com.google.cloud.next.ui.model2.MediaType
import com.google.firebase.firestore.PropertyName

data class Media(@field:PropertyName("type") val type: String = "",
                 @field:PropertyName("caption") val caption: String = "",
                 @field:PropertyName("url") val url: String? = null) {

    /**
     * Replaces 'embed/' in [videoUrl] with 'watch?v='.
     */
    private fun getYoutubeWatchUrl(videoUrl: String) = videoUrl.replace("embed/", "watch?v=")

    /**
     * The live and recorded video checks both need a matching type and a non-blank url.
     */
    fun hasLiveVideo() = MediaType.FINDER.fromId(type) == MediaType.LIVE_VIDEO && !url.isNullOrBlank()

    fun hasVideo() = MediaType.FINDER.fromId(type) == MediaType.VIDEO && !url.isNullOrBlank()

    fun mapToMediaData(): MediaData? {
        // When FINDER yields no type for the id, no MediaData is built.
        val type = MediaType.FINDER.fromId(type) ?: return null
        // A null url becomes empty so the rewrite still runs, e.g. host/embed/abc becomes
        // host/watch?v=abc.
        return MediaData(type, caption, getYoutubeWatchUrl(url ?: ""))
    }
}
