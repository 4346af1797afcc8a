/*
 * Immutable value holder for a named suggestion, its value and an icon URL.
 */
package com.google.cloud.next.appbar

data class SearchSuggestion(val name: String, val value: String, val iconUrl: String = "")
