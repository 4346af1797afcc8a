/*
 * Describes an attendee role with a label, value, default flag and sort order, and can be passed
 * between Android components through Parcel. Instances sort ascending by order, so a type left at
 * the Int.MAX_VALUE default sorts last. mapToAttendeeTypeData keeps label, value and order but
 * drops the default flag.
 */
package com.google.cloud.next.user

import android.os.Parcel
import android.os.Parcelable
import com.google.cloud.next.content.AttendeeTypeData
import com.google.gson.annotations.SerializedName

/**
 * A class that represents a user's role at Google Cloud Next.
 */
data class AttendeeType(
    @SerializedName("label") val label: String = "",
    @SerializedName("value") val value: String = "",
    @SerializedName("is_default") val is_default: Boolean = true,
    @SerializedName("order") val order: Int = Int.MAX_VALUE
) : Parcelable, Comparable<AttendeeType> {
    fun mapToAttendeeTypeData() = AttendeeTypeData(
        label, value, order
    )

    /**
     * Only order decides sorting: orders 2 and 5 compare as negative, and equal orders compare as
     * 0 even when labels differ.
     */
    override fun compareTo(other: AttendeeType): Int = order.compareTo(other.order)

    /**
     * Fields are written in the same order createFromParcel reads them back, so changing one side
     * alone would misassign fields; the Boolean travels as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
        parcel.writeInt(if (is_default) 1 else 0)
        parcel.writeInt(order)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val DEFAULT_STRATUM = "general"
        const val LEADER = "leader"

        @JvmField
        val CREATOR: Parcelable.Creator<AttendeeType> = object : Parcelable.Creator<AttendeeType> {
            override fun createFromParcel(parcel: Parcel): AttendeeType {
                return AttendeeType(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<AttendeeType?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Both factories leave is_default true and order at Int.MAX_VALUE.
         */
        fun createDefault() = AttendeeType("Extendee", "attendee")
        fun createTestAttendee() = AttendeeType("Attendee", "attendee")
    }
}
