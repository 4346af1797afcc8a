/*
 * Holds the URL returned by an OAuth request and implements Parcelable so it can be passed between
 * Android components.
 */
package com.google.cloud.next.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A class representing the response of an OAuth request
 */
data class UserOAuthResponse(
    @SerializedName("url") val url: String = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object itself serves as the CREATOR that Android looks up; createFromParcel
     * reads back the single string writeToParcel wrote.
     */
    companion object CREATOR : Parcelable.Creator<UserOAuthResponse> {
        override fun createFromParcel(parcel: Parcel): UserOAuthResponse {
            return UserOAuthResponse(parcel.readString())
        }

        override fun newArray(size: Int): Array<UserOAuthResponse?> {
            return arrayOfNulls(size)
        }
    }
}
