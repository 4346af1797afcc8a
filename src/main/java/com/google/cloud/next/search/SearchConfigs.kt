package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * Represents the search configurations.
 *
 * @property speakers The SearchConfig object for speaker searches.
 * @property faq The SearchConfig object for faq searches.
 * @property sponsors The SearchConfig object for sponsor searches.
 * @property sessions The SearchConfig object for session searches.
 */
data class SearchConfigs(
  @PropertyName("faq") val faq: SearchConfig = SearchConfig(),
  @PropertyName("sessions") val sessions: SearchConfig = SearchConfig(),
  @PropertyName("speakers") val speakers: SearchConfig = SearchConfig(),
  @PropertyName("sponsors") val sponsors: SearchConfig = SearchConfig())
