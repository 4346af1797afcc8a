package com.google.cloud.next.user

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Defaults to an empty User when constructed without a profile.
 */
@Parcelize
data class UserResponse(
    @SerializedName("profile")
    val profile: User = User()
) : Parcelable
