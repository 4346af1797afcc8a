package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * The relative weights of the presence of a search term when computing the match score for
 * sessions.
 */
data class SessionSearchWeights(

    @field:PropertyName("abbreviation") val abbreviation: Float = -1f,

    @field:PropertyName("filter") val filter: Float = -1f,

    @field:PropertyName("name") val name: Float = -1f,

    @field:PropertyName("speaker") val speaker: Float = -1f,

    @field:PropertyName("summary") val summary: Float = -1f,

    @field:PropertyName("atBeginning") val atBeginning: Float = 1f,

    @field:PropertyName("inBody") val inBody: Float = 0.5f
)
