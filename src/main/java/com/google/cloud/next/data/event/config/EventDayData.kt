/*
 * Carries one event day as plain Dates so it can pass through an Android Parcel, with ordering by
 * start inherited from TimedEvent.
 */
package com.google.cloud.next.data.event.config

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * Class containing data about a day of the event.
 */
data class EventDayData(
        override val start: Date = Date(),
        val end: Date = Date(),
        val showByDefault: Boolean = true
) : TimedEvent(), Parcelable {

    /**
     * Reads fields in the exact order writeToParcel wrote them: start, end, then a byte where any
     * nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
            Date(parcel.readLong()),
            Date(parcel.readLong()),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(start.time)
        parcel.writeLong(end.time)
        parcel.writeByte(if (showByDefault) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Lets Android rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<EventDayData> {
        override fun createFromParcel(parcel: Parcel): EventDayData = EventDayData(parcel)
        override fun newArray(size: Int): Array<EventDayData?> = arrayOfNulls(size)
    }

}
