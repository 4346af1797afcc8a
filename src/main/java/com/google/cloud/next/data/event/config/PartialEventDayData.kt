/*
 * Carries only the start date of an event day as a TimedEvent and makes it Parcelable, writing
 * that date as epoch milliseconds and rebuilding it from that single long.
 */
package com.google.cloud.next.data.event.config

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * This class contains the partial data for an event day.
 */
data class PartialEventDayData(
        override val start: Date
) : TimedEvent() {

    /**
     * Create this instance from parcel.
     */
    constructor(parcel: Parcel) : this(
            Date(parcel.readLong())
    )

    /**
     * Only start is written, so the parcel constructor must read exactly one long back, in the
     * same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(start.time)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PartialEventDayData> {
        override fun createFromParcel(parcel: Parcel): PartialEventDayData = PartialEventDayData(parcel)

        override fun newArray(size: Int): Array<PartialEventDayData?> = arrayOfNulls(size)
    }
}
