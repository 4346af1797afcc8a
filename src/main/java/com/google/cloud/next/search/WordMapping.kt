package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/** A word mapping with its Firestore property names. */
data class WordMapping(
    @field:PropertyName("text") val text: String = "",
    @field:PropertyName("value") val value: String = ""
)
