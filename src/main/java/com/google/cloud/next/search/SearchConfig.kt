package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * Represents the search configuration.
 *
 * @property minFuzzyMatchPhraseLength The minimum phrase length to use a fuzzy match.
 * @property minScoreThreshold The minimum score for a search result to be returned.
 * @property textFuzzyMatchThreshold The sensitivity of a fuzzy match.
 */
data class SearchConfig(
  @PropertyName("minFuzzyMatchWordLength") val minFuzzyMatchPhraseLength: Int = -1,
  @PropertyName("minScoreThreshold") val minScoreThreshold: Float = -1f,
  @PropertyName("textFuzzyMatchThreshold") val textFuzzyMatchThreshold: Float = -1f,
)
