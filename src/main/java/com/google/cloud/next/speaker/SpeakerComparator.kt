/*
 * Compares speaker list items for sorting. The reversed flag affects only the last-name
 * comparison, and SpeakerListItemData.compareTo calls the shared companion function.
 */
package com.google.cloud.next.speaker

class SpeakerComparator(private val reversed: Boolean) : Comparator<SpeakerListItemData>{
    override fun compare(o1: SpeakerListItemData, o2: SpeakerListItemData): Int =
        compareSpeakers(o1, o2, reversed)

    companion object {
        // Speakers with a sort order come first; the rest are ordered by last name.
        fun compareSpeakers(o1: SpeakerListItemData, o2: SpeakerListItemData, reversed: Boolean): Int =
            when {
                o1.sortOrder < 0 && o2.sortOrder < 0 -> compareNames(o1.lastName, o2.lastName, reversed)
                // A negative sort order means unordered, so -1 versus 3 returns 1 and the
                // unordered item sorts after.
                o1.sortOrder < 0 -> 1
                o2.sortOrder < 0 -> -1
                else -> o1.sortOrder - o2.sortOrder
            }

        // Reversal swaps the arguments instead of negating; the comparison is plain case-sensitive
        // String.compareTo.
        private fun compareNames(s: String, s1: String, reversed: Boolean) =
            if (reversed) s1.compareTo(s) else s.compareTo(s1)
    }
}
