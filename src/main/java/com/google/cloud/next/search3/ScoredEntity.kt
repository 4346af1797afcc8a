/*
 * Orders by descending resultScore, falling back to the entity's natural order when scores are
 * equal.
 */
package com.google.cloud.next.search3

data class ScoredEntity<T : Comparable<T>>(val entity: T, val resultScore: Float = 0f, val filtered: Boolean = false) : Comparable<ScoredEntity<T>> {
  override fun compareTo(other: ScoredEntity<T>) = other.resultScore.compareTo(resultScore).takeIf { it != 0 } ?: entity.compareTo(other.entity)
}
