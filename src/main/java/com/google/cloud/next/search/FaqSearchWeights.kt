package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * Represents the weights for FAQ searches.
 *
 * @property answer The weight to apply when searching in the answer.
 * @property question The weight to apply when searching in the question.
 * @property atBeginning The weight to apply when finding a search query at the beginning of the text.
 * @property inBody The weight to apply when finding a search query in the body (not at the beginning) of the text.
 */
data class FaqSearchWeights(
  @PropertyName("answer") val answer: Float = -1f,
  @PropertyName("question") val question: Float = -1f,
  @PropertyName("atBeginning") val atBeginning: Float = 1f,
  @PropertyName("inBody") val inBody: Float = 0f,
)
