/*
 * Section header fields; each is empty when the document omits it.
 */
package com.google.cloud.next.experience.content

import com.google.firebase.firestore.PropertyName

data class Header (
    @PropertyName("title")
    val title: String = "",

    @PropertyName("text")
    val text: String = "",

    @PropertyName("background_color")
    val background_color: String = ""
)
