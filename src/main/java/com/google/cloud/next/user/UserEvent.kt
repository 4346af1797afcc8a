/*
 * Pairs an event string with a profile, defaulting to an empty string and a default UserResponse.
 */
package com.google.cloud.next.user

import com.google.gson.annotations.SerializedName

data class UserEvent(
    @SerializedName("event") val event: String = "",
    @SerializedName("profile") val profile: UserResponse = UserResponse()
)
