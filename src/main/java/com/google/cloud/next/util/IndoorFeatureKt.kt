/*
 * Reads alias, building and category data from MapLocation properties.
 */
package com.google.cloud.next.util

import com.quadarix.mapssdk.MapLocation
import java.util.Locale

fun MapLocation.getAliases() = (getProperty("aliases") as List<*>)
    .filterIsInstance<String>()

/**
 * A missing building gives an empty string.
 */
fun MapLocation.getBuildingId() =
    getStringProperty("building") ?: ""

/**
 * Categories match regardless of case; null categories give false.
 */
val MapLocation.isSponsor: Boolean
    get() = categories?.map { it.lowercase(Locale.getDefault()) }?.let {
        it.contains("sponsors") || it.contains("sponsorship")
    } ?: false
