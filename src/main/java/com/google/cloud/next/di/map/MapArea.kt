package com.google.cloud.next.di.map

import com.google.firebase.firestore.PropertyName

/**
 * Firestore object describing a map area, sortable by its order.
 */
data class MapArea(
    // The name of the map area
    @PropertyName("name")
    val name: String = "",

    // The url of the map area
    @PropertyName("url")
    val url: String = "",

    // The position of this map area when sorted; negative if undefined
    @PropertyName("order")
    val order: Int = -1,
) : Comparable<MapArea> {
    /**
     * Ordered areas sort ascending before unordered ones. For example, orders 2, -1, 0 sort as 0,
     * 2, -1.
     */
    override fun compareTo(other: MapArea): Int {
        // Objects without order defined should be at the end.
        return when {
            // Unordered areas fall back to name order. Both orders being non-negative in the last
            // branch keeps the subtraction from overflowing.
            order < 0 && other.order < 0 -> name.compareTo(other.name)
            order < 0 -> 1
            other.order < 0 -> -1
            else -> order - other.order
        }
    }
}
