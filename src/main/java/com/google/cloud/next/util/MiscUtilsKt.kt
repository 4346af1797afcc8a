/*
 * Small general helpers that group filters by type, turn HTML into plain text, strip backslashes
 * from escape sequences, pick a letter for an alphabetical scroller, wrap values in Guava
 * Optionals and convert a map camera target to a GeoPoint2.
 */
package com.google.cloud.next.util

import android.os.Build
import android.text.Html
import com.google.android.gms.maps.model.CameraPosition
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterType
import com.google.common.base.Optional
import com.quadarix.mapssdk.GeoPoint2

/**
 * Keys keep first-appearance order and each list keeps input order, since mutableMapOf is
 * insertion-ordered.
 */
fun List<FilterData>.buildFilterTypeMap(): Map<FilterType, List<FilterData>> {
    val filterTypeMap = mutableMapOf<FilterType, List<FilterData>>()
    this.forEach {
        val values = filterTypeMap[it.type] ?: emptyList()
        filterTypeMap[it.type] = values + it
    }
    return filterTypeMap
}

fun String.getStringifiedHtml(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
    } else {
        Html.fromHtml(this).toString()
    }
}

fun String.unescaped(): String {
    val escaped = arrayOf("\\t", "\\n", "\\r", "\\\"", "\\'", "\\\\")
    var content = this
    // Each listed sequence loses its backslash, e.g. a backslash followed by a quote becomes a
    // plain quote.
    escaped.forEach { content = content.replace(it, it.replace("\\", "")) }
    return content
}

fun String.getAlphaScrollCharForName(): Char {
    // first() throws on an empty string.
    val firstChar = first()
    return if (firstChar.isLetter()) {
        firstChar.uppercaseChar()
    } else {
        '#'
    }
}

val isDemo: Boolean
    get() = "full" == "demo"

fun <T> T.toOptional(): Optional<T> = Optional.fromNullable(this)
fun <T> absentOptional(): Optional<T> = Optional.absent()


fun CameraPosition.toPoint() = GeoPoint2(target.latitude, target.longitude)
