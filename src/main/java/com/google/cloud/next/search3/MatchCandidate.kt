/*
 * Wraps a speaker or a filter with its fuzzy scoring so that both kinds can be sorted in one list.
 * Order is descending by totalScore, through FuzzyScoring's reversed comparison. On a tie, filters
 * precede speakers; filters are then ordered by sortOrder and then name, and speakers by
 * sortOrder.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.speaker.SpeakerChipData

sealed class MatchCandidate(open val fuzzyScoring: FuzzyScoring) : Comparable<MatchCandidate> {
  data class Speaker(val speaker: SpeakerChipData, override val fuzzyScoring: FuzzyScoring) :
    MatchCandidate(fuzzyScoring)

  data class Filter(val filter: FilterData, override val fuzzyScoring: FuzzyScoring) :
    MatchCandidate(fuzzyScoring)

  /**
   * Name of the wrapped filter or speaker.
   */
  val key get() = when (this) {
    is Filter -> filter.name
    is Speaker -> speaker.name
  }

  override fun compareTo(other: MatchCandidate): Int {
    // on equal scores filters come before speakers
    var comparison = fuzzyScoring.compareTo(other.fuzzyScoring)
    // matchCount plays no part here; only an equal totalScore reaches the tie-breaks.
    if (comparison == 0) {
      // comparing two filters
      if (this is Filter) {
        if (other is Filter) {
          // by sort order, then by name
          comparison = filter.sortOrder.compareTo(other.filter.sortOrder)
          if (comparison == 0) {
            comparison = filter.name.compareTo(other.filter.name)
          }
        } else if (other is Speaker) {
          comparison = -1
        }
      } else if (this is Speaker) {
        if (other is Speaker) {
          // by sort order
          comparison = speaker.sortOrder.compareTo(other.speaker.sortOrder)
          if (comparison == 0) {
            comparison = speaker.sortOrder.compareTo(other.speaker.sortOrder)
          }
        } else if (other is Filter) {
          comparison = 1
        }
      }
    }
    return comparison
  }
}
