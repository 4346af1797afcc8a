/*
 * Builds a SessionSearcher in memory with fixed cleaning rules, thresholds and weights, indexes
 * two sessions and their speakers, and checks the ranked ids and scores. search() follows the
 * searcher's pipeline: processInput turns the query into phrases, and rankSessions takes those
 * phrases plus the maps and groups derived from them. Indexing happens once in init, so every test
 * queries the same index.
 */
package com.google.cloud.next

import com.google.cloud.next.schedule.SessionDetailData
import com.google.cloud.next.schedule.SessionState
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.search.SearchCleaningSupplies
import com.google.cloud.next.search.SearchConfig
import com.google.cloud.next.search.SessionSearchWeights
import com.google.cloud.next.search3.SessionSearcher
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.speaker.SpeakerChipData
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The session search's scoring with the seed's configuration and weights (Firestore search/data): each part of a
 * session that a query word matches adds its weight, a whole word counts at the beginning's weight, and results
 * at or under the threshold are dropped.
 */
class SessionSearchScoringTest {

  /**
   * These values fix every score asserted below, for example name 1, abbreviation and speaker 0.8,
   * and summary 0.3.
   */
  private val searcher = SessionSearcher(
      SearchCleaningSupplies(stopPhrases = listOf("a", "an", "and", "for", "in", "of", "on", "the", "to"), stopCharacters = "[.,;:!?]"),
      SearchConfig(minFuzzyMatchPhraseLength = 4, minScoreThreshold = 0.1f, textFuzzyMatchThreshold = 0.3f),
      SessionSearchWeights(abbreviation = 0.8f, filter = 0.5f, name = 1f, speaker = 0.8f, summary = 0.3f, atBeginning = 1f, inBody = 0.5f))

  private val sessions = listOf(
      SessionDetailData(sessionId = "s2", abbreviation = "N27-2", name = "Building reliable data pipelines",
          summary = "Batch and streaming jobs that recover on their own.", speakers = listOf("sp3")),
      SessionDetailData(sessionId = "s5", abbreviation = "N27-5", name = "Practical observability",
          summary = "Logs and traces for the pipelines you run.", speakers = listOf("sp4")))
      .map { UserSessionData(it, ScheduleStatus.Unknown, "", SessionState(), listOf(), false) }

  init {
    // Both indexes are filled when the instance is made, before any search() call.
    searcher.indexSessions(sessions.map { it.session })
    searcher.indexSpeakers(listOf(SpeakerChipData("sp3", "June Okafor"), SpeakerChipData("sp4", "Ravi Menon")))
  }

  /** The ranked sessions' ids and scores for [query], best first. */
  private fun search(query: String): List<Pair<String, Float>> {
    val phrases = searcher.processInput(query)
    // sorted() relies on the results' own ordering to put the best first.
    return searcher.rankSessions(sessions, phrases, listOf(), searcher.mapPhrases(phrases), searcher.groupPhrases(phrases))
        .sorted().map { it.entity.session.sessionId to it.resultScore }
  }

  @Test
  fun aWordOfANameOutranksTheSameWordInASummary() {
    // pipelines is a word of s2's name, scoring name weight 1 times atBeginning 1, and of s5's
    // summary, scoring 0.3 times 1.
    assertEquals(listOf("s2" to 1f, "s5" to 0.3f), search("pipelines"))
  }

  @Test
  fun aSessionsCodeFindsItFirst() {
    // the other code differs in one character: a fuzzy match, scored lower
    assertEquals(listOf("s5", "s2"), search("N27-5").map { it.first })
    // An exact code match earns the abbreviation weight 0.8.
    assertEquals(0.8f, search("N27-5").first().second, 0.001f)
  }

  @Test
  fun aSpeakersNameAddsTheSpeakerWeightToTheirSessions() {
    // okafor matches only sp3's name, and sp3 speaks only in s2, so s2 alone scores the speaker
    // weight 0.8.
    assertEquals(listOf("s2"), search("okafor").map { it.first })
    assertEquals(0.8f, search("okafor").single().second, 0.001f)
  }

  @Test
  fun aWordOfNoSessionFindsNothingAndStopWordsAfterTheFirstAreDropped() {
    assertEquals(listOf<Pair<String, Float>>(), search("zebra"))
    // for is a stop phrase after the first word, so both queries give the same ids and scores.
    assertEquals(search("pipelines for"), search("pipelines"))
  }
}
