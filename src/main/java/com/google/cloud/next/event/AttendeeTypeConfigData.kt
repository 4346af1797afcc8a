/*
 * Carries one attendee type's settings, with an optional nested set of badge colours, across
 * Android Parcels, and gives both classes value equality. Writing and reading follow the same
 * fixed field order. The badge is preceded by a presence flag so the reader knows whether to
 * decode it. Sorting attendee types uses only their order field.
 */
package com.google.cloud.next.event

import android.os.Parcel
import android.os.Parcelable

class AttendeeTypeConfigData(
    val id: String,
    val abbreviation: String,
    val autofilter: Boolean,
    val badge: BadgeConfigData?,
    val label: String,
    val order: Int,
) : Parcelable, Comparable<AttendeeTypeConfigData> {
    /**
     * Orders solely by order, so two types with equal order compare as 0 even when their other
     * fields differ.
     */
    override fun compareTo(other: AttendeeTypeConfigData): Int {
        return order.compareTo(other.order)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendeeTypeConfigData) return false

        return id == other.id &&
            abbreviation == other.abbreviation &&
            autofilter == other.autofilter &&
            badge == other.badge &&
            label == other.label &&
            order == other.order
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + abbreviation.hashCode()
        // Booleans fold in as 1 or 0 and a null badge as 0, so the hash stays consistent with
        // equals.
        result = 31 * result + (if (autofilter) 1 else 0)
        result = 31 * result + (badge?.hashCode() ?: 0)
        result = 31 * result + label.hashCode()
        result = 31 * result + order
        return result
    }

    override fun toString(): String {
        return "AttendeeTypeConfigData(id=$id, abbreviation=$abbreviation, autofilter=$autofilter, badge=$badge, label=$label, order=$order)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The sequence written here must match createFromParcel exactly; adding or moving a field in
     * one without the other shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(abbreviation)
        dest.writeInt(if (autofilter) 1 else 0)
        // A leading 1 or 0 flags the badge; for a null badge only the 0 is written and label
        // follows immediately.
        if (badge != null) {
            dest.writeInt(1)
            badge.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(label)
        dest.writeInt(order)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AttendeeTypeConfigData> {
            override fun createFromParcel(parcel: Parcel): AttendeeTypeConfigData {
                return AttendeeTypeConfigData(
                    id = parcel.readString()!!,
                    abbreviation = parcel.readString()!!,
                    autofilter = parcel.readInt() != 0,
                    badge = if (parcel.readInt() != 0) {
                        BadgeConfigData.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    },
                    label = parcel.readString()!!,
                    order = parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<AttendeeTypeConfigData?> {
                return arrayOfNulls(size)
            }
        }
    }

    class BadgeConfigData(
        val backgroundColor: Int,
        val textColor: Int,
        val headerBackgroundColor: Int,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BadgeConfigData) return false

            return backgroundColor == other.backgroundColor &&
                textColor == other.textColor &&
                headerBackgroundColor == other.headerBackgroundColor
        }

        override fun hashCode(): Int {
            // Worked case: colours 1, 2, 3 give 1, then 31*1+2=33, then 31*33+3=1026.
            var result = backgroundColor
            result = 31 * result + textColor
            result = 31 * result + headerBackgroundColor
            return result
        }

        override fun toString(): String {
            return "BadgeConfigData(backgroundColor=$backgroundColor, textColor=$textColor, headerBackgroundColor=$headerBackgroundColor)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(backgroundColor)
            dest.writeInt(textColor)
            dest.writeInt(headerBackgroundColor)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BadgeConfigData> {
                override fun createFromParcel(parcel: Parcel): BadgeConfigData {
                    // Kotlin evaluates arguments left to right, so the three reads fill
                    // backgroundColor, textColor and headerBackgroundColor in the order
                    // writeToParcel wrote them.
                    return BadgeConfigData(parcel.readInt(), parcel.readInt(), parcel.readInt())
                }

                override fun newArray(size: Int): Array<BadgeConfigData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
