package com.google.cloud.next.search3

/**
 * @param matchCount the number of phrase matches found during search
 * @param totalScore the sum of the scores of all matches, used to rank multiple fuzzy search candidates
 */
data class FuzzyScoring(
  val matchCount: Int,
  val totalScore: Float
) : Comparable<FuzzyScoring> {
  /**
   * Reversed so that sorting puts the higher totalScore first.
   */
  override fun compareTo(other: FuzzyScoring): Int = other.totalScore.compareTo(totalScore)
}
