/*
 * Holds one FAQ category and its question list; sorting puts categories in ascending order value,
 * and equal orders compare as equal.
 */
package com.google.cloud.next.faq

data class FaqCategoryData(
    val category: String = "",
    val order: Int = 0,
    val qaList: List<FaqItemData> = emptyList()
) : Comparable<FaqCategoryData> {

    override fun compareTo(other: FaqCategoryData): Int {
        return when {
            order > other.order -> 1
            order < other.order -> -1
            else -> 0
        }
    }
}
