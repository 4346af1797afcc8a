/*
 * Base class that turns text into phrase tokens and scores those tokens against dataset phrases.
 * tokenize normalizes the text and splits it on whitespace. It can then drop stop phrases, join
 * group phrases and append mapped values, in that order. processInput runs all three steps on user
 * input and caches the last result. fuzzyMatch compares every dataset phrase with every input
 * phrase; rankFilters and rankSpeakers keep only entries with at least one match.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.search.SearchCleaningSupplies
import com.google.cloud.next.search.SearchConfig
import com.google.cloud.next.fuzzy.FuzzyMatcher
import com.google.cloud.next.filter.FilterData
import java.util.Locale

abstract class PhraseMatcher(
  private val cleaningSupplies: SearchCleaningSupplies,
  private val config: SearchConfig
) {
  private fun removeStopPhrases(tokens: List<String>): MutableList<String> {
    // walk backwards over all tokens but the first and drop those found in the sorted stop phrases
    val filtered = tokens.toMutableList()
    // Index 0 is never checked, so the first token is kept. binarySearch requires stopPhrases to
    // be sorted.
    for (i in filtered.size - 1 downTo 1) {
      cleaningSupplies.stopPhrases.binarySearch(filtered[i])
        .takeIf { it > -1 }
        ?.let { filtered.remove(cleaningSupplies.stopPhrases[it]) }
    }
    return filtered
  }

  /** pair of the last user input and its processed counterpart to cache the operation **/
  private var lastProcessed = Pair("", emptyList<String>())

  /** Returns phrases for fuzzy matching **/
  fun processInput(inputText: String): List<String> = when {
    // Empty input returns early and leaves the cache untouched.
    inputText.isEmpty() -> emptyList()
    inputText != lastProcessed.first -> {
      // Only the single most recent input is cached; a different text replaces it.
      lastProcessed = Pair(inputText, tokenize(inputText, true, true, true))
      lastProcessed.second
    }
    else -> lastProcessed.second
  }

  private val fuzzyMatcher by lazy {
    // Built on first use, so textFuzzyMatchThreshold is read only once.
    FuzzyMatcher(threshold = config.textFuzzyMatchThreshold.toDouble())
  }

  fun fuzzyMatch(
    datasetPhrases: List<String>,
    processedInputPhrases: List<String>,
    fullMatchWeight: Float = 1f,
    partialMatchWeight: Float = 0f
  ): FuzzyScoring {
    var matchCount = 0
    var totalScore = 0F
    for (datasetPhrase in datasetPhrases) {
      for (inputPhrase in processedInputPhrases) {
        when {
          // phrases of at least the minimum length are matched fuzzily
          inputPhrase.length >= config.minFuzzyMatchPhraseLength -> {
            // A null result means no fuzzy match, and nothing is added.
            fuzzyMatcher.search(inputPhrase, datasetPhrase)?.let {
              // full weight if a match range (inclusive) starts at the beginning and ends at the phrase length
              val fullMatch = it.ranges.any { range -> range.first == 0 && range.last() == inputPhrase.length - 1 }
              // Adds 1 minus the matcher score, times the weight. A score of 0.2 on a full match
              // with fullMatchWeight 1 adds 0.8. With the default partialMatchWeight of 0, a
              // partial match still raises matchCount but adds no score.
              matchCount++
              totalScore += (1f - it.score.toFloat()) * if (fullMatch) fullMatchWeight else partialMatchWeight
            }
          }
          // shorter phrases only count on an exact match
          inputPhrase == datasetPhrase -> {
            // An exact match scores a flat fullMatchWeight.
            matchCount++
            totalScore += fullMatchWeight * 1f
          }
        }
      }
    }
    return FuzzyScoring(matchCount, totalScore)
  }

  /** Indexes the filters for fuzzy matching into [index], by value. */
  protected fun indexFilters(filters: List<FilterData>, index: MutableMap<String, ProcessedQuery.Filter>) {
    filters.forEach {
      // The first filter for a given value is kept, and its name is tokenized the same way as user
      // input.
      if (!index.containsKey(it.value)) {
        index[it.value] =
            ProcessedQuery.Filter(it, tokenize(it.name, true, true, true))
      }
    }
  }

  fun tokenize(
    text: String,
    removeStops: Boolean = false,
    joinGroups: Boolean = false,
    applyMaps: Boolean = false
  ): MutableList<String> {
    // Splitting on each single whitespace character means runs of whitespace yield empty tokens.
    var tokens = text.normalize().split("\\s".toRegex()).toMutableList()
    if (removeStops) tokens = removeStopPhrases(tokens)
    // Grouping runs after stop removal and before mapping, so appended mapped values are never
    // grouped.
    if (joinGroups) groupPhrases(tokens)
    if (applyMaps) mapPhrases(tokens)
    return tokens
  }

  private fun mapPhrases(tokens: MutableList<String>): MutableList<String> = tokens.apply {
    // append the mapped value of every phrase that matches the tokens
    cleaningSupplies.mapPhrases.forEach {
      // Each map text is fuzzily matched against the current tokens. Values are appended to that
      // same list during the loop, so a value added by one entry can trigger a later entry.
      if (fuzzyMatch(listOf(it.text), tokens).matchCount > 0) add(it.value)
    }
  }

  private fun groupPhrases(tokens: MutableList<String>): MutableList<String> = tokens.apply {
    // A group phrase is joined with the next token, and that next token stays in place. If "a" is
    // a group phrase, ["a","b"] becomes ["a b","b"]. The last token is never joined.
    for ((i, phrase) in tokens.withIndex()) {
      val index = i + 1
      if (phrase in cleaningSupplies.groupPhrases && index < tokens.size) {
        tokens[i] = "${tokens[i]} ${tokens[index]}"
      }
    }
  }

  /**
   * Lowercases with the default locale, strips everything matching stopCharacters and trims. It
   * then applies each mapCharacters regex replacement in list order, each one on the previous
   * result.
   */
  private fun String.normalize(): String = lowercase(Locale.getDefault())
    .replace(Regex(cleaningSupplies.stopCharacters), "").trim()
    .let { input ->
      cleaningSupplies.mapCharacters.fold(input) { carry, entry ->
        carry.replace(
          Regex(entry.textRegex),
          entry.value
        )
      }
    }

  fun rankFilters(
    processedFilters: List<ProcessedQuery.Filter>,
    processedInputPhrases: List<String>
  ): List<MatchCandidate.Filter> {
    // The default weights apply (1 for a full match, 0 for a partial one), so a filter with only
    // partial matches is kept with score 0. Output keeps the input order.
    if (processedInputPhrases.isEmpty()) return emptyList()
    else return processedFilters.map { entry ->
      val scoring = fuzzyMatch(entry.phrases, processedInputPhrases)
      if (scoring.matchCount > 0) entry.withScoring(scoring) else null
    }
      .filterNotNull()
  }

  fun rankSpeakers(
    processedSpeakers: List<ProcessedQuery.Speaker>,
    processedInputPhrases: List<String>
  ): List<MatchCandidate.Speaker> {
    // Same rules as rankFilters, applied to speakers.
    if (processedInputPhrases.isEmpty()) return emptyList()
    else return processedSpeakers.map { entry ->
      val scoring = fuzzyMatch(entry.phrases, processedInputPhrases)
      if (scoring.matchCount > 0) entry.withScoring(scoring) else null
    }
      .filterNotNull()
  }

  companion object
}
