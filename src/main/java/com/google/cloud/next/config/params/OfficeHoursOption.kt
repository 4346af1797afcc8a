/*
 * Holds one value and label pair that Firestore can read through the named properties and that
 * Android components can pass to each other as a Parcelable.
 */
package com.google.cloud.next.config.params

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class OfficeHoursOption(
    @PropertyName("value")
    val value: String = "",
    @PropertyName("label")
    val label: String = ""
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeString(label)
    }

    companion object CREATOR : Parcelable.Creator<OfficeHoursOption> {
        /**
         * Reads the two strings in the same order writeToParcel wrote them; if either comes back
         * null, the !! throws.
         */
        override fun createFromParcel(source: Parcel): OfficeHoursOption = OfficeHoursOption(
            value = source.readString()!!,
            label = source.readString()!!
        )

        override fun newArray(size: Int): Array<OfficeHoursOption?> = arrayOfNulls(size)
    }
}
