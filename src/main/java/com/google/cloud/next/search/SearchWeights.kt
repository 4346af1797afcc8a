package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * Represents the search weights.
 *
 * @property speakers The search weights for speaker searches.
 * @property faq The search weights for faq searches.
 * @property sponsors The search weights for sponsor searches.
 * @property sessions The search weights for session searches.
 */
data class SearchWeights(
  @PropertyName("faq") val faq: FaqSearchWeights = FaqSearchWeights(),
  @PropertyName("sessions") val sessions: SessionSearchWeights = SessionSearchWeights(),
  @PropertyName("speakers") val speakers: SpeakerSearchWeights = SpeakerSearchWeights(),
  @PropertyName("sponsors") val sponsors: SponsorSearchWeights = SponsorSearchWeights()
)
