/*
 * Carries an office-hours choice (track, subcategory, products and free-text details) between
 * Android components as a Parcelable. writeToParcel and createFromParcel must stay in step: they
 * handle the track, the subcategory, a product count, each product and then the details, in that
 * order.
 */
package com.google.cloud.next.config.params

import android.os.Parcel
import android.os.Parcelable

import com.google.cloud.next.model.OfficeHoursTrackData

data class OfficeHoursRequest(
    val track: OfficeHoursTrackData,
    val subcategory: OfficeHoursOption = OfficeHoursOption(),
    val products: List<OfficeHoursOption> = emptyList(),
    val details: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        track.writeToParcel(dest, 0)
        subcategory.writeToParcel(dest, 0)
        // The count is written before the products so createFromParcel knows how many options to
        // read back.
        dest.writeInt(products.size)
        products.forEach { it.writeToParcel(dest, 0) }
        dest.writeString(details)
    }

    companion object CREATOR : Parcelable.Creator<OfficeHoursRequest> {
        override fun createFromParcel(source: Parcel): OfficeHoursRequest {
            val track = OfficeHoursTrackData.CREATOR.createFromParcel(source)
            val category = OfficeHoursOption.CREATOR.createFromParcel(source)
            val productCount = source.readInt()
            return OfficeHoursRequest(
                track,
                category,
                (1..productCount).map {
                    OfficeHoursOption.CREATOR.createFromParcel(source)
                },
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OfficeHoursRequest?> = arrayOfNulls(size)
    }
}
