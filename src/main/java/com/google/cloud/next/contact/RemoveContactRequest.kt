/*
 * Gson reads the JSON keys "event" and "user" into this request; a missing key leaves the empty
 * default.
 */
package com.google.cloud.next.contact

import com.google.gson.annotations.SerializedName

data class RemoveContactRequest(
        @SerializedName("event") val event: String = "",
        @SerializedName("user") val user: String = ""
)
