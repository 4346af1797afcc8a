package com.google.cloud.next.sponsor.model

/**
 * Non-negative sort orders sort first in ascending order: 2 before 5, since 2 - 5 = -3.
 */
class SponsorInfo(val id: String, val name: String, val logoUrl: String, private val sortOrder: Int) : Comparable<SponsorInfo> {
  // Entries with a negative sort order come last, ordered by name among themselves.
  override fun compareTo(other: SponsorInfo): Int {
    return when {
      (sortOrder < 0 && other.sortOrder < 0) -> this.name.compareTo(other.name)
      sortOrder < 0 -> 1
      other.sortOrder < 0 -> -1
      else -> this.sortOrder - other.sortOrder
    }
  }
}
