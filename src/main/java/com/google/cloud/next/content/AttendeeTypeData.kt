/*
 * Holds one attendee type as a label, a value and a sort order, and can pass through an Android
 * Parcel. Instances sort by order, so ones left at the default Int.MAX_VALUE go last. The value is
 * matched against the current event's attendee type config ids to find its config.
 */
package com.google.cloud.next.content

import android.os.Parcel
import android.os.Parcelable
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.AttendeeTypeConfigData

data class AttendeeTypeData @JvmOverloads constructor(
        val label: String = "",
        val value: String = "",
        val order: Int = Int.MAX_VALUE
) : Parcelable, Comparable<AttendeeTypeData> {

    override fun compareTo(other: AttendeeTypeData): Int =  order.compareTo(other.order)

    fun findMatchingAttendee(): AttendeeTypeConfigData?
    {
        // Returns null when there is no current event, its configs are null, or no config id
        // equals value; if ids repeat, the first match wins.
        return EventRepository.currentEvent.orNull()?.attendeeTypeConfigs?.firstOrNull { attendeeConfig: AttendeeTypeConfigData -> attendeeConfig.id == value }
    }

    override fun describeContents(): Int = 0
    /**
     * Writes label, value, order in the same order that createFromParcel reads them back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
        dest.writeInt(order)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AttendeeTypeData> = object : Parcelable.Creator<AttendeeTypeData> {
            override fun createFromParcel(source: Parcel): AttendeeTypeData =
                    AttendeeTypeData(
                            source.readString(),
                            source.readString(),
                            source.readInt()
                    )

            override fun newArray(size: Int): Array<AttendeeTypeData?> = arrayOfNulls(size)
        }
    }
}
