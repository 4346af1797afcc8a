/*
 * Groups a speaker's three image size sets, each defaulting to a new ImageSize when Firestore
 * omits it.
 */
package com.google.cloud.next.speakers

import com.google.cloud.next.result.ImageSize
import com.google.firebase.firestore.PropertyName

data class SpeakerImage(
    @PropertyName("full") val full: ImageSize = ImageSize(),
    @PropertyName("thumbnail") val thumbnail: ImageSize = ImageSize(),
    @PropertyName("featured") val featured: ImageSize = ImageSize()
)
