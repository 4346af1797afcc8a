/*
 * Scores speakers against processed query phrases. indexFilters and removeStopPhrases fill two
 * caches, filters and speakers keyed by id, which mapPhrases, groupPhrases and searchSpeakers
 * read, so results depend on those being called first. A speaker's score is its name match times
 * the speaker weight, plus its company match times the company weight, plus the filter weight for
 * each fuzzy filter that matches one of its category labels. rankSuggestions merges fuzzy filter
 * and speaker candidates for display.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.search.SearchCleaningSupplies
import com.google.cloud.next.search.SearchConfig
import com.google.cloud.next.search.SpeakerSearchWeights
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.speaker.SpeakerListItemData

class SpeakerSearchController(
    cleaningSupplies: SearchCleaningSupplies,
    private val config: SearchConfig,
    private val weights: SpeakerSearchWeights
) : PhraseMatcher(cleaningSupplies, config) {

  /** The speaker filters indexed by indexFilters, which mapPhrases ranks. */
  private val filters = mutableMapOf<String, ProcessedQuery.Filter>()
  /**
   * Keyed by speakerId and filled once per id, so later data for a known id is not tokenized
   * again.
   */
  private val processedSpeakers = mutableMapOf<String, ProcessedSpeaker>()

  fun mapPhrases(processedInputPhrases: List<String>): List<MatchCandidate.Filter> =
      if (processedInputPhrases.isEmpty()) emptyList() else rankFilters(filters.values.toList(), processedInputPhrases)

  fun groupPhrases(processedInputPhrases: List<String>): List<MatchCandidate.Speaker> =
      if (processedInputPhrases.isEmpty()) emptyList() else rankSpeakers(
          processedSpeakers.values.map { p -> ProcessedQuery.Speaker(p.speaker.chipData, p.processedName) },
          processedInputPhrases
      )

  /** Indexes the filters for fuzzy matching. */
  fun indexFilters(allFilters: List<FilterData>) = indexFilters(allFilters, filters)

  // Tokenizes each speaker not seen before and caches it by speaker id.
  fun removeStopPhrases(speakers: List<SpeakerListItemData>) {
    speakers.forEach { s ->
      if (!processedSpeakers.containsKey(s.speakerId))
        // The name is tokenized with the flag set to true and the company without it.
        processedSpeakers[s.speakerId] = ProcessedSpeaker(s, tokenize(s.name, true), tokenize(s.company))
    }
  }

  fun rankSuggestions(fuzzyFilters: List<MatchCandidate.Filter>, fuzzySpeakers: List<MatchCandidate.Speaker>, inputText: String) =
      if (inputText.isEmpty()) emptyList() else (fuzzyFilters + fuzzySpeakers)
          .filterNot { s -> s.key.contains(inputText, true) }
          .sortedBy { it }

  fun searchSpeakers(filteredSpeakers: List<SpeakerListItemData>, processedInputPhrases: List<String>,
                     appliedFilters: List<FilterData>, fuzzyFilters: List<MatchCandidate.Filter>): List<ScoredEntity<SpeakerListItemData>> {

    // With no phrases, every filtered speaker passes, with no score.
    if (processedInputPhrases.isEmpty()) { return filteredSpeakers.map { ScoredEntity(it, filtered = true) } }

    // Speakers never cached by removeStopPhrases are skipped silently.
    val processed = filteredSpeakers.mapNotNull { s -> processedSpeakers[s.speakerId] }

    return processed.mapNotNull { s ->
      val score = s.score(processedInputPhrases, fuzzyFilters)
      // Marked filtered whenever any filter is applied, whatever the score.
      val filtered = appliedFilters.isNotEmpty()
      (if (score > config.minScoreThreshold) ScoredEntity(s.speaker, score, filtered) else null)
    }
  }

  private fun ProcessedSpeaker.score(processedInputPhrases: List<String>, fuzzyFilters: List<MatchCandidate.Filter>) =
      nameAndCompanyScore(processedInputPhrases) + filterScore(fuzzyFilters)

  private fun ProcessedSpeaker.nameAndCompanyScore(processedInputPhrases: List<String>) =
      fuzzyMatch(processedName, processedInputPhrases, weights.atBeginning, weights.inBody).totalScore * weights.speaker +
          fuzzyMatch(processedCompany, processedInputPhrases, weights.atBeginning, weights.inBody).totalScore * weights.company

  private fun ProcessedSpeaker.filterScore(fuzzyFilters: List<MatchCandidate.Filter>) =
      fuzzyFilters.fold(0f) { score, f -> score + (if (speaker.categories.any { it.label == f.filter.name })
        weights.filter else 0f) }

  data class ProcessedSpeaker(
      val speaker: SpeakerListItemData,
      val processedName: List<String>,
      val processedCompany: List<String>
  )

}
