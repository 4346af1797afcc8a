/*
 * One FAQ question with its answer; expanded is mutable screen state, and sorting uses order
 * alone, ascending, ignoring the other fields.
 */
package com.google.cloud.next.faq

data class FaqItemData(
    val id: String = "",
    val question: String = "",
    val answer: String = "",
    val order: Int = 0,
    var expanded: Boolean = false
) : Comparable<FaqItemData> {
    override fun compareTo(other: FaqItemData): Int {
        return when {
            order > other.order -> 1
            order < other.order -> -1
            else -> 0
        }
    }
}
