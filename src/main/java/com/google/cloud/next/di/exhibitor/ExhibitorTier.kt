/*
 * A tier record with a label, a numeric level and a display type, read from Firestore fields and
 * passable through Android Parcels. The default on every parameter gives Kotlin a no-argument
 * constructor, which Firestore uses to map documents. CREATOR reads label, level and display type
 * in the same order writeToParcel writes them, so the two must change together.
 */
package com.google.cloud.next.di.exhibitor

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.PropertyName

data class ExhibitorTier(
    @field:PropertyName("label") var label: String = "",
    @field:PropertyName("level") val level: Int = 0,
    @field:PropertyName("display_type") var display_type: String = DISPLAY_TYPE_NORMAL
) : Parcelable {

    companion object {
        const val DISPLAY_TYPE_NORMAL: String = "normal"
        const val DISPLAY_TYPE_FEATURED: String =
            "featured"

        @JvmField
        val CREATOR: Parcelable.Creator<ExhibitorTier> = object : Parcelable.Creator<ExhibitorTier> {
            override fun createFromParcel(parcel: Parcel): ExhibitorTier {
                return ExhibitorTier(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ExhibitorTier?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeInt(level)
        dest.writeString(display_type)
    }
}
