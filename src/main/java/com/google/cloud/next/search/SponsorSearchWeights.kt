package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * The relative weights of the presence of a search term when computing the match score for
 * sponsors.
 */
data class SponsorSearchWeights(

    @field:PropertyName("blurb") val blurb: Float = -1f,

    @field:PropertyName("name") val name: Float = -1f,

    @field:PropertyName("atBeginning") val atBeginning: Float = 1f,

    @field:PropertyName("inBody") val inBody: Float = 0f
)
