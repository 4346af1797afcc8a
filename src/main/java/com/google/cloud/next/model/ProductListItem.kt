package com.google.cloud.next.model

/**
 * Model representing a product option in the office hour product list.
 */
data class ProductListItem(
    /**
     * The product option label
     */
    val label: String = "",

    /**
     * The product option value
     */
    val value: String = "",

    /**
     * Whether the product option is selected or not
     */
    var selected: Boolean = false
)
