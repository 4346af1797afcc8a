/*
 * Holds a filter group read from Firestore, with nested options, and converts it into
 * FilterGroupData. The document id is copied into id by onSetDocumentId, and mapping stamps that
 * id onto every FilterData it builds, so the id must be set before mapping for groupId to be
 * meaningful. Options recurse through their product and subcategory lists. Top-level options get a
 * type derived from their value string, while nested ones are forced to PRODUCT or SUBCATEGORY.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import com.google.cloud.next.filter.FilterType
import com.google.firebase.firestore.PropertyName

/**
 * Missing fields fall back to these defaults; order defaults to Int.MAX_VALUE, so a group without
 * an order gets the largest possible order value.
 */
data class FilterGroup(
    @PropertyName("id")
    var id: String = "",

    @PropertyName("name")
    val name: String = "",

    @PropertyName("filter")
    val filter: String = "",

    @PropertyName("options")
    val options: List<Filter> = emptyList(),

    @PropertyName("order")
    val order: Int = Int.MAX_VALUE,

    @PropertyName("attendee_types")
    val attendee_types: List<String> = emptyList()
): FirestoreDocument() {
    data class Filter(
        @PropertyName("attendee_types")
        val attendee_types: List<String> = emptyList(),

        @PropertyName("hidden_on_mobile")
        val hidden_on_mobile: Boolean = false,

        @PropertyName("label")
        val label: String = "",

        @PropertyName("value")
        val value: String = "",

        @PropertyName("order")
        val order: Int = -1,

        @PropertyName("product")
        val product: List<Filter>? = null,

        @PropertyName("subcategory")
        val subcategory: List<Filter>? = null
    ): Comparable<Filter> {
        /**
         * Options with a negative order, such as the default -1, sort after ordered ones and
         * alphabetically by label among themselves; for example, orders 2 and 5 compare as -3, so
         * 2 comes first.
         */
        override fun compareTo(other: Filter): Int {
            return if (order < 0 && other.order < 0) {
                // Sort alphabetically if both are less than 0 ie not set properly
                label.compareTo(other.label)
            } else if (order < 0) {
                // If other is properly set and this isn't force it to the end of the list
                1
            } else if (other.order < 0) {
                // If this is properly set and other isn't force this before it
                -1
            } else {
                order - other.order
            }
        }

        /**
         * Matches the value string case-insensitively against fixed keys, so "Track" yields THEME;
         * any value that matches none of them falls back to TOPIC.
         */
        fun getType(): FilterType {
            return when {
                value.equals("industry", ignoreCase = true) -> FilterType.INDUSTRY
                value.equals("learning-level", ignoreCase = true) -> FilterType.LEVEL
                value.equals("session-type", ignoreCase = true) -> FilterType.SESSION_TYPE
                value.equals("track", ignoreCase = true) -> FilterType.THEME
                value.equals("invite-only", ignoreCase = true) -> FilterType.INVITE_ONLY
                value.equals("category", ignoreCase = true) -> FilterType.CATEGORY
                value.equals("show-only", ignoreCase = true) -> FilterType.SHOW_ONLY
                value.equals("session-time", ignoreCase = true) -> FilterType.SESSION_TIME
                value.equals("department", ignoreCase = true) -> FilterType.DEPARTMENT
                value.equals("package", ignoreCase = true) -> FilterType.PACKAGE
                else -> FilterType.TOPIC
            }
        }
    }

    /**
     * Recursively converts options, passing the group name and this group's id down to every
     * level; an explicit type overrides each option's own type, and a null list yields an empty
     * list.
     */
    private fun mapFiltersToFilterData(groupName: String, filters: List<Filter>?, type: FilterType? = null): List<FilterData> {
        return filters?.map { option ->
            FilterData(
                name = option.label,
                value = option.value,
                type = type ?: option.getType(),
                groupId = id,
                groupName = groupName,
                products = mapFiltersToFilterData(groupName, option.product, type = FilterType.PRODUCT),
                subcategories = mapFiltersToFilterData(groupName, option.subcategory, type = FilterType.SUBCATEGORY),
                sortOrder = option.order
            )
        } ?: emptyList()
    }

    fun mapToFilterGroupData(): FilterGroupData {
        return FilterGroupData(
            name = name,
            filters = mapFiltersToFilterData(name, options),
            order = order
        )
    }

    /**
     * Runs the base handling first, then keeps id in step with the document id.
     */
    override fun onSetDocumentId(documentId: String) {
        super.onSetDocumentId(documentId)
        id = documentId
    }
}
