/*
 * Enumerates media kinds, each tied to a string value, with a lookup from that string.
 */
package com.google.cloud.next.ui.model2

enum class MediaType(val value: String) {
    IMAGE("image"),
    VIDEO("video"),
    LIVE_VIDEO("live-video");

    companion object FINDER {
        fun fromId(id: String): MediaType? {
            // The match is exact and case-sensitive, and an unmatched id returns null.
            return values().find {
                it.value == id
            }
        }
    }
}
