package com.google.cloud.next.search

import com.google.firebase.firestore.PropertyName

/**
 * Represents a mapping of characters matched by a regex to a replacement value.
 *
 * @property textRegex The regex to match in the text.
 * @property value     The value to replace it with.
 */
data class CharacterMapping(
  @PropertyName("textRegex") val textRegex: String = "",
  @PropertyName("value") val value: String = ""
)
