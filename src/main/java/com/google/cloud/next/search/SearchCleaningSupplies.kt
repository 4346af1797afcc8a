package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * Represents the cleaning supplies specific to search.
 *
 * @property groupPhrases List of group phrases.
 * @property stopPhrases List of stop phrases.
 * @property stopCharacters String of stop characters.
 * @property mapPhrases List of Word Mappings to apply.
 * @property mapCharacters List of Character Mappings to apply.
 */
data class SearchCleaningSupplies(
  @PropertyName("groupWords") val groupPhrases: List<String> = listOf(),
  @PropertyName("stopWords") val stopPhrases: List<String> = listOf(),
  @PropertyName("stopCharacters") val stopCharacters: String = "",
  @PropertyName("mapWords") val mapPhrases: List<WordMapping> = listOf(),
  @PropertyName("mapCharacters") val mapCharacters: List<CharacterMapping> = listOf(),
)
