/*
 * Pairs a speaker or filter with its tokenized phrases for matching. Once fuzzyMatch has scored
 * the pair, withScoring turns it into the matching MatchCandidate.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.speaker.SpeakerChipData

sealed class ProcessedQuery(phrases: List<String>) {
  data class Speaker(val speaker: SpeakerChipData, val phrases: List<String>) :
    ProcessedQuery(phrases) {
    fun withScoring(fuzzyScoring: FuzzyScoring) = MatchCandidate.Speaker(speaker, fuzzyScoring)
  }

  data class Filter(val filter: FilterData, val phrases: List<String>) :
    ProcessedQuery(phrases) {
    fun withScoring(fuzzyScoring: FuzzyScoring) = MatchCandidate.Filter(filter, fuzzyScoring)
  }
}
