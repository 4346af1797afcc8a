/*
 * Holds a string resource id together with its format arguments and carries both through a Parcel.
 * Equality and hashing compare the args array by content, so two instances with the same id and
 * the same strings in the same order are equal. writeToParcel writes the int and then the array,
 * and CREATOR reads them back in that same order.
 */
package com.google.cloud.next.appbar

import android.os.Parcel
import android.os.Parcelable

/**
 * Custom entity to keep track of a resource message
 */
data class MessageResource(
    val msgResId: Int = -1,
    val args: Array<String> = emptyArray()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MessageResource

        if (msgResId != other.msgResId) return false
        if (!args.contentEquals(other.args)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = msgResId
        // Example: msgResId 7 with empty args gives 31 * 7 + 1 = 218, because the content hash of
        // an empty array is 1.
        result = 31 * result + args.contentHashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(msgResId)
        dest.writeStringArray(args)
    }

    companion object CREATOR : Parcelable.Creator<MessageResource> {
        override fun createFromParcel(parcel: Parcel): MessageResource {
            return MessageResource(
                parcel.readInt(), parcel.createStringArray()
            )
        }

        override fun newArray(size: Int): Array<MessageResource?> {
            return arrayOfNulls(size)
        }
    }
}
