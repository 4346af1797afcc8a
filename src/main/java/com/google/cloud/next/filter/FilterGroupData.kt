package com.google.cloud.next.filter

import com.google.cloud.next.appbar.MessageResource

/**
 * A group of filters, e.g. Session Type, Industry, etc.
 */

data class FilterGroupData(
    val name: String,
    val nameRes: MessageResource? = null,
    val filters: List<FilterData>,
    val order: Int
) : Comparable<FilterGroupData> {
    /**
     * A key for this group: the id of [nameRes] when it is set and valid, else the hash of [name].
     */
    val key = if (nameRes != null && nameRes.msgResId != -1) {
        nameRes.msgResId
    } else {
        name.hashCode()
    }

    /**
     * Also true for a group with no filters.
     */
    fun isShowOnly() = filters.all { it.type == FilterType.SHOW_ONLY }

    /**
     * Groups with a non-negative order come first, ascending; negative orders sort last, by name.
     * For example, orders 2, -1, 0 sort as 0, 2, -1.
     */
    override fun compareTo(other: FilterGroupData): Int {
        return when {
            this.order < 0 && other.order < 0 -> this.name.compareTo(other.name)
            this.order < 0 -> 1
            other.order < 0 -> -1
            else -> this.order - other.order
        }
    }
}
