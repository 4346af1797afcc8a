/*
 * Firestore maps "platform" and "url"; defaults on both give the no-argument constructor Firestore
 * needs.
 */
package com.google.cloud.next.speakers

import com.google.firebase.firestore.PropertyName

data class SocialMedia(
        @PropertyName("platform") val platform: String = "",
        @PropertyName("url") val url: String = "")
