/*
 * Scores sponsors against search query phrases by fuzzy-matching their tokenized names. mapPhrases
 * must run first: it caches each sponsor's tokens by id, and matchSponsors scores only sponsors
 * found in that cache. The cache is kept across calls and only grows.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.search.SearchCleaningSupplies
import com.google.cloud.next.search.SearchConfig
import com.google.cloud.next.search.SponsorSearchWeights
import com.google.cloud.next.sponsor.model.SponsorInfo

/**
 * A non-abstract implementation of PhraseMatcher to be used for matching
 * sponsors and search query phrases.
 */
internal class SponsorMatcher(
  cleaningSupplies: SearchCleaningSupplies,
  private val config: SearchConfig,
  private val weights: SponsorSearchWeights,
) : PhraseMatcher(cleaningSupplies, config) {

  /** A map to speed up phrase comparison by pre-processing the sponsor names */
  private val processedSponsors = mutableMapOf<String, ProcessedSponsor>()

  /**
   * Example: a fuzzyMatch total of 0.5 with a name weight of 2 gives 1.0. Position weights for the
   * start and body of the name shape the total before that scaling.
   */
  private fun scoreEntityPhraseMatch(
    entity: ProcessedSponsor,
    processedInputPhrases: List<String>,
  ): Float {
    return fuzzyMatch(
      entity.processedName,
      processedInputPhrases,
      weights.atBeginning,
      weights.inBody,
    ).totalScore * weights.name
  }

  internal fun matchSponsors(
    sponsors: List<SponsorInfo>,
    processedInputPhrases: List<String>,
  ): List<ScoredEntity<SponsorInfo>> {
    // With no phrases, the result is empty and the cache is not read.
    if (processedInputPhrases.isEmpty()) {
      return emptyList()
    }
    // Only sponsors that were mapped before can be scored.
    return sponsors.mapNotNull { processedSponsors[it.id] }
      .mapNotNull { processedSponsor ->
        val score = scoreEntityPhraseMatch(processedSponsor, processedInputPhrases)
        // The comparison is strict, so a score equal to the threshold is dropped.
        if (score > config.minScoreThreshold) {
          ScoredEntity(processedSponsor.sponsor, score)
        } else {
          null
        }
      }
  }

  /**
   * An id that is already cached keeps its first entry, so a later name for that id is not
   * re-tokenized. Stop words are kept in sponsor names.
   */
  fun mapPhrases(sponsors: List<SponsorInfo>) {
    sponsors.forEach { sponsor ->
      if (!processedSponsors.containsKey(sponsor.id)) {
        processedSponsors[sponsor.id] = ProcessedSponsor(
          sponsor = sponsor,
          processedName = tokenize(sponsor.name, removeStops = false),
        )
      }
    }
  }

  /**
   * Pairs a sponsor with its tokenized name so the name is tokenized once per id.
   */
  internal data class ProcessedSponsor(
    val sponsor: SponsorInfo,
    val processedName: List<String>,
  )
}
