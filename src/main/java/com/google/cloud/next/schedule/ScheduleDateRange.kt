/*
 * Models a schedule range as either a whole day, given by its start date, or a start-to-end span
 * with a filterReserved flag. Each case is parcelable through its own Creator.
 */
package com.google.cloud.next.schedule

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

sealed class ScheduleDateRange(
  open val startDate: Date
) : Parcelable {

  data class FullDay(
    override val startDate: Date
  ) : ScheduleDateRange(startDate) {

    class FullDayCreator : Parcelable.Creator<FullDay> {

      override fun createFromParcel(parcel: Parcel): FullDay {
        // Reads back the single date that writeToParcel wrote.
        return FullDay(parcel.readSerializable() as Date)
      }

      override fun newArray(size: Int): Array<out FullDay?> {
        return arrayOfNulls(size)
      }

    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeSerializable(startDate)
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<FullDay> = FullDayCreator()
    }

  }

  data class PartialDay(
    override val startDate: Date,
    val endDate: Date,
    val filterReserved: Boolean
  ) : ScheduleDateRange(startDate) {

    override fun describeContents(): Int {
      return 0
    }

    class PartialDayCreator : Parcelable.Creator<PartialDay> {
      override fun createFromParcel(parcel: Parcel): PartialDay {
        // Fields must be read in the order writeToParcel writes them: start, end, then the flag as
        // an int, where any non-zero value means true.
        return PartialDay(
          parcel.readSerializable() as Date,
          parcel.readSerializable() as Date,
          parcel.readInt() != 0
        )
      }

      override fun newArray(size: Int): Array<PartialDay?> {
        return arrayOfNulls(size)
      }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeSerializable(startDate)
      parcel.writeSerializable(endDate)
      // The flag is written as 1 for true and 0 for false, matching the != 0 check on read.
      parcel.writeInt(if (filterReserved) 1 else 0)
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<PartialDay> = PartialDayCreator()
    }
  }

}
