/*
 * Lists the kinds of filter a FilterData can carry, including SHOW_ONLY.
 */
package com.google.cloud.next.filter

enum class FilterType {
    CATEGORY,
    DEPARTMENT,
    INDUSTRY,
    INVITE_ONLY,
    LEVEL,
    PACKAGE,
    PRODUCT,
    SESSION_TIME,
    SESSION_TYPE,
    SUBCATEGORY,
    SHOW_ONLY,
    THEME,
    TOPIC
}
