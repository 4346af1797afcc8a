package com.google.cloud.next.model

import android.os.Parcelable
import com.google.cloud.next.config.params.OfficeHoursOption
import kotlinx.android.parcel.Parcelize

/**
 * Office hours track data.
 */
@Parcelize
data class OfficeHoursTrackData(
    val label: String = "",
    val value: String = "",
    val cventValue: String = "",
    /**
     * List of possible subcategories for the track.
     */
    val subcategories: List<OfficeHoursOption> = emptyList(),
    /**
     * List of possible products for the track.
     */
    val products: List<OfficeHoursOption> = emptyList(),
    /**
     * Whether or not the track is full.
     */
    var full: Boolean = false): Parcelable
