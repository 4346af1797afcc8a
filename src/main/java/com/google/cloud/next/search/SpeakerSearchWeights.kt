package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * The relative weights of the presence of a search term when computing the match score for
 * speakers.
 */
data class SpeakerSearchWeights(

    @field:PropertyName("company") val company: Float = -1f,

    @field:PropertyName("filter") val filter: Float = -1f,

    @field:PropertyName("speaker") val speaker: Float = -1f,

    @field:PropertyName("atBeginning") val atBeginning: Float = 1f,

    @field:PropertyName("inBody") val inBody: Float = 0f
)
