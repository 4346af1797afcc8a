package com.google.cloud.next.faq.model

import com.google.firebase.firestore.PropertyName

/**
 * The [data] class which defines content holder metadata for a particular type of module.
 */
data class FaqContentSlot(
    @PropertyName("anchor")
    val anchor: String = "",
    @PropertyName("preamble")
    val preamble: String = "",
    @PropertyName("heading")
    val heading: String = "",
    @PropertyName("body")
    val body: String = "",
    @PropertyName("category")
    val category: String = "",
    @PropertyName("answer")
    val answer: String = "",
    @PropertyName("question")
    val question: String = "",
)
