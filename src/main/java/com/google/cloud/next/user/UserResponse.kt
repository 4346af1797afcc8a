/*
 * Wraps the User that Gson reads from the "profile" key. It makes the wrapper Parcelable by
 * writing only that profile, with no fields of its own.
 */
package com.google.cloud.next.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("profile")
    val profile: User = User()
) : Parcelable {

    /**
     * No file descriptors are parcelled, so 0.
     */
    override fun describeContents() = 0

    // The profile is written inline, so the reader calls User.CREATOR directly.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        profile.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserResponse> = object : Parcelable.Creator<UserResponse> {
            override fun createFromParcel(source: Parcel) = UserResponse(User.CREATOR.createFromParcel(source))
            // Returns a null-filled array, as the Parcelable.Creator contract expects.
            override fun newArray(size: Int) = arrayOfNulls<UserResponse>(size)
        }
    }
}
