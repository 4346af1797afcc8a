/*
 * Holds a filter category's label, value and filter type. Every field has a default, empty text
 * for both strings and FilterType.INDUSTRY for the type, and equals and hashCode both use all
 * three fields.
 */
package com.google.cloud.next.ui.model

import com.google.cloud.next.filter.FilterType

class ContentCategoryData(
    val label: String = "",
    val value: String = "",
    val type: FilterType = FilterType.INDUSTRY
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentCategoryData) return false

        return other.label == this.label && other.value == this.value && other.type == this.type
    }

    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "ContentCategoryData(label=$label, value=$value, type=$type)"
    }
}
