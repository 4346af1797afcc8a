/*
 * Holds a content category read from Firestore and converts it to the UI's ContentCategoryData.
 * The free-text type string becomes a FilterType through a case-insensitive lookup. Calling
 * mapToContentCategoryData is the only public path, and label and value pass through unchanged.
 */
package com.google.cloud.next.result

import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.ui.model.ContentCategoryData
import com.google.firebase.firestore.PropertyName

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor Firestore needs
 * to build instances; absent fields stay empty strings.
 */
data class ContentCategory(
    @field:PropertyName("label")
    val label: String = "",
    @field:PropertyName("value")
    val value: String = "",
    @field:PropertyName("type")
    val type: String = ""
) {
    /**
     * Type strings as stored in documents, compared against the lowercased incoming value.
     */
    companion object {
        private const val SHOW_ONLY_TYPE = "show-only"
        private const val PRODUCT_TYPE = "track-product"
        private const val SUBCATEGORY_TYPE = "track-subcategory"
        private const val TOPIC_TYPE = "topic"
        private const val THEME_TYPE = "theme"
        private const val TRACK_TYPE = "track"
        private const val PACKAGE_TYPE = "package"
        private const val CATEGORY = "category"
        private const val LEVEL_TYPE = "level"
        private const val SESSION_TYPE = "session-type"
        private const val SESSION_TIME_TYPE = "session-time"
        private const val INDUSTRY_TYPE = "industry"
        private const val DEPARTMENT_TYPE = "department"
        private const val INVITE_ONLY_TYPE = "vip"
    }

    /**
     * Utility function for converting [ContentCategory] type to [FilterType] type.
     */
    private fun mapToContentCategoryType(type: String): FilterType = when (type.toLowerCase()) {
        SHOW_ONLY_TYPE -> FilterType.SHOW_ONLY
        PACKAGE_TYPE -> FilterType.PACKAGE
        SESSION_TIME_TYPE -> FilterType.SESSION_TIME
        SESSION_TYPE -> FilterType.SESSION_TYPE
        INVITE_ONLY_TYPE -> FilterType.INVITE_ONLY
        CATEGORY -> FilterType.CATEGORY
        LEVEL_TYPE -> FilterType.LEVEL
        THEME_TYPE -> FilterType.THEME
        TOPIC_TYPE -> FilterType.TOPIC
        TRACK_TYPE -> FilterType.THEME
        INDUSTRY_TYPE -> FilterType.INDUSTRY
        DEPARTMENT_TYPE -> FilterType.DEPARTMENT
        else -> FilterType.TOPIC
    }

    fun mapToContentCategoryData() = ContentCategoryData(
        label = label,
        value = value,
        type = mapToContentCategoryType(type)
    )
}
