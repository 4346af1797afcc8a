package com.google.cloud.next.model

import android.os.Parcel
import android.os.Parcelable
import com.google.cloud.next.config.params.OfficeHoursOption

/**
 * Office hours track data.
 */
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
    var full: Boolean = false): Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Write order must match createFromParcel; each list is written as its size followed by its
     * options.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
        dest.writeString(cventValue)
        dest.writeInt(subcategories.size)
        subcategories.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(products.size)
        products.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(if (full) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<OfficeHoursTrackData> {
        override fun createFromParcel(source: Parcel): OfficeHoursTrackData = OfficeHoursTrackData(
            label = source.readString()!!,
            value = source.readString()!!,
            cventValue = source.readString()!!,
            subcategories = List(source.readInt()) { OfficeHoursOption.CREATOR.createFromParcel(source) },
            products = List(source.readInt()) { OfficeHoursOption.CREATOR.createFromParcel(source) },
            full = source.readInt() != 0
        )

        override fun newArray(size: Int): Array<OfficeHoursTrackData?> = arrayOfNulls(size)
    }
}
