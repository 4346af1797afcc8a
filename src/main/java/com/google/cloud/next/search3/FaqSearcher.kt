/*
 * Scores FAQ entries against input phrases that have already been processed. mapPhrases must run
 * first: it caches each item's tokenized question and answer, keyed by question text. rankFaqItems
 * looks items up in that cache and silently skips any item not yet mapped. An item's score is a
 * weighted sum of fuzzy matches on its question and on its answer.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.search.FaqSearchWeights
import com.google.cloud.next.search.SearchCleaningSupplies
import com.google.cloud.next.search.SearchConfig
import com.google.cloud.next.faq.FaqItemData

class FaqSearcher(cleaningSupplies: SearchCleaningSupplies, private val config2: SearchConfig, private val weights: FaqSearchWeights) :
  PhraseMatcher(cleaningSupplies, config2) {
  private fun scoreItem(item: ProcessedFaqItem, processedInputPhrases: List<String>): Float {
    val questionScoring = fuzzyMatch(
      item.processedQuestion,
      processedInputPhrases,
      weights.atBeginning,
      weights.inBody
    )
    val answerScoring = fuzzyMatch(
      item.processedAnswer,
      processedInputPhrases,
      weights.atBeginning,
      weights.inBody
    )
    // For example, a question total of 0.8, an answer total of 0.5, a question weight of 2 and an
    // answer weight of 1 give 0.8*2 + 0.5*1 = 2.1.
    return questionScoring.totalScore * weights.question + answerScoring.totalScore * weights.answer
  }

  fun rankFaqItems(
    faqItems: List<FaqItemData>,
    processedInputPhrases: List<String>
  ): List<ScoredEntity<FaqItemData>> {
    // Results keep the input order and are not sorted. Only scores strictly above
    // minScoreThreshold survive. The entity is the cached item, so entries that share a question
    // text all report the first one mapped.
    return if (processedInputPhrases.isEmpty()) emptyList()
    else faqItems.mapNotNull { faqItem -> processedItems[faqItem.question] }.mapNotNull { item ->
      scoreItem(item, processedInputPhrases).takeIf { it > config2.minScoreThreshold }
        ?.let { ScoredEntity(item.faqItem, it) }
    }
  }

  private val processedItems = mutableMapOf<String, ProcessedFaqItem>()

  fun mapPhrases(faqItems: List<FaqItemData>) {
    faqItems.forEach {
      // The first item for each question wins. Its tokens are not stop-filtered, grouped or
      // mapped, unlike the processed input phrases.
      if (it.question !in processedItems) processedItems[it.question] = ProcessedFaqItem(
        it,
        tokenize(it.question),
        tokenize(it.answer)
      )
    }
  }

  data class ProcessedFaqItem(
    val faqItem: FaqItemData,
    val processedQuestion: List<String>,
    val processedAnswer: List<String>
  )
}
