package com.google.cloud.next.util

import com.quadarix.mapssdk.z2
import java.util.Locale

/**
 * Non-string entries are dropped.
 */
fun z2.getAliases() = (getProperty("aliases") as List<*>)
    .filterIsInstance<String>()

fun z2.getBuildingId() =
    getStringProperty("building") ?: ""

val z2.isSponsor: Boolean
    get() = categories?.map { it.lowercase(Locale.getDefault()) }?.let {
        it.contains("sponsors") || it.contains("sponsorship")
    } ?: false
