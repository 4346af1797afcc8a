package com.google.cloud.next.search3

import com.google.cloud.next.search.SearchCleaningSupplies
import com.google.cloud.next.search.SearchConfig
import com.google.cloud.next.search.SessionSearchWeights
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.schedule.SessionDetailData
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.speaker.SpeakerChipData

/** Searchs and ranks session details.*/
class SessionSearcher(
  cleaningSupplies: SearchCleaningSupplies,
  private val config: SearchConfig,
  private val weights: SessionSearchWeights
) : PhraseMatcher(cleaningSupplies, config) {

  /** Auxiliary data class to keep pre-processed strings for each session */
  data class ProcessedSession(
    val session: SessionDetailData,
    val processedName: List<String>,
    val processedSummary: List<String>
  )

  private val filterMap = mutableMapOf<String, ProcessedQuery.Filter>()
  private val speakerMap = mutableMapOf<String, ProcessedQuery.Speaker>()
  private val sessionMap = mutableMapOf<String, ProcessedSession>()

  /** Matches the input phrases against the indexed filters. */
  fun mapPhrases(processedInputPhrases: List<String>) =
      if (processedInputPhrases.isNotEmpty())
          /**
           * An empty query yields no suggestions without scanning the index.
           */
          rankFilters(filterMap.values.toList(), processedInputPhrases)
      else emptyList()

  /** Matches the input phrases against the indexed speakers. */
  fun groupPhrases(processedInputPhrases: List<String>) =
    if (processedInputPhrases.isNotEmpty())
      rankSpeakers(speakerMap.values.toList(), processedInputPhrases)
    else emptyList()

  /** Indexes the filters for fuzzy matching. */
  fun removeStopPhrases(filters: List<FilterData>) = indexFilters(filters, filterMap)

  /**
   * Builds an internal cache of session names/summary for faster matching.
   */
  fun indexSessions(sessions: List<SessionDetailData>) {
    sessions.forEach {
      // Unlike filters and speakers, re-indexing a session overwrites its earlier entry.
      sessionMap[it.sessionId] =
          ProcessedSession(
              it,
              tokenize(it.name, true, true, true),
              tokenize(it.summary, true, true, true)
          )
    }
  }

  /** Keeps track of the speakers being handled by the system. */
  fun indexSpeakers(speakers: List<SpeakerChipData>) {
    speakers.forEach {
      // The first speaker indexed under an id wins, and later entries are ignored.
      if (!speakerMap.containsKey(it.id)) {
        speakerMap[it.id] = ProcessedQuery.Speaker(it, tokenize(it.name, true))
      }
    }
  }

  /** Scores a session's name and summary. */
  private fun scoreText(
    processedSession: ProcessedSession,
    phrases: List<String>
  ): Float {
    // This is a weighted sum. For example, a name score of 0.5 at weight 2 plus a summary score of
    // 0.25 at weight 1 gives 1.25, before the abbreviation term is added. The abbreviation uses
    // fuzzyMatch's default position weights.
    return fuzzyMatch(
        processedSession.processedName,
        phrases,
        weights.atBeginning,
        weights.inBody).totalScore *
        weights.name +
        fuzzyMatch(
            processedSession.processedSummary,
            phrases,
            weights.atBeginning,
            weights.inBody).totalScore *
            weights.summary +
        fuzzyMatch(
            listOf(processedSession.session.abbreviation),
            phrases).totalScore *
            weights.abbreviation
  }

  /** Removes matches that explicitly state [inputText]. */
  fun sortFuzzyMatches(
    fuzzyFilters: List<MatchCandidate.Filter>,
    fuzzySpeakers: List<MatchCandidate.Speaker>,
    inputText: String
  ): List<MatchCandidate> {
    return if (inputText.isEmpty()) emptyList()
    else {
      val all = mutableListOf<MatchCandidate>().apply {
        addAll(fuzzyFilters)
        addAll(fuzzySpeakers)
      }

      // The comparison ignores case, so a suggestion whose key already contains the typed text is
      // dropped.
      val prunedPicks =
        all.filterNot { it.key.contains(inputText, true) }

      // The natural ordering of MatchCandidate decides the order here.
      return prunedPicks.sortedBy { it }
    }
  }

//region Calculating Sessions Score
  /** Calculates a relevancy score for a session based on given filters. */
  private fun scoreFilters(
      processedSession: ProcessedSession,
    fuzzyFilters: List<MatchCandidate.Filter>
  ): Float {
    var score = 0f
    fuzzyFilters.forEach {
      if (processedSession.session.categories.any { category -> category.label == it.filter.name }) {
        // A filter adds its weight once if any category matches, however many categories share the
        // name.
        score += weights.filter
      }
    }
    return score
  }

  /** Calculates a relevancy score for a session based on given speakers. */
  private fun scoreSpeakers(
      processedSession: ProcessedSession,
    fuzzySpeakers: List<MatchCandidate.Speaker>
  ): Float {
    var score = 0f
    fuzzySpeakers.forEach {
      if (processedSession.session.speakers.contains(it.speaker.id)) {
        score += weights.speaker
      }
    }
    return score
  }

  /** Calculates the score for session data. */
  fun rankSessions(
      filteredSessions: List<UserSessionData>,
      processedInputPhrases: List<String>,
      appliedFilters: List<FilterData>,
    fuzzyFilters: List<MatchCandidate.Filter>,
    fuzzySpeakers: List<MatchCandidate.Speaker>
  ): List<ScoredEntity<UserSessionData>> {
    return if (processedInputPhrases.isNotEmpty()) {
      var score = 0f
      // Sessions missing from the index are dropped here. Because toMap keys on the session entry,
      // equal entries collapse into one result.
      filteredSessions.mapNotNull { sampleSession -> sessionMap[sampleSession.session.sessionId]?.let { sampleSession to it } }.toMap().
          mapNotNull { (session, processedSession) ->
            score = scoreSession(processedSession, processedInputPhrases, fuzzyFilters, fuzzySpeakers)
            // The comparison is strict, so a score exactly equal to the threshold is discarded.
            if (score > config.minScoreThreshold) {
              ScoredEntity(
                  session,
                  score,
                  appliedFilters.isNotEmpty())
            } else null
          }

    } else filteredSessions.map {
        // With no query, every session is kept unscored and marked filtered, whether or not
        // filters are applied.
        ScoredEntity(
            it,
            filtered = true)
    }
  }

  /** Calculates the score of a [SessionDetailData] */
  private fun scoreSession(
      processedSession: ProcessedSession,
    processedInputPhrases: List<String>,
    fuzzyFilters: List<MatchCandidate.Filter>,
    fuzzySpeakers: List<MatchCandidate.Speaker>
  ) =
      scoreText(processedSession, processedInputPhrases) +
          scoreFilters(processedSession, fuzzyFilters) +
          scoreSpeakers(processedSession, fuzzySpeakers)

//endregion
}
