package com.google.cloud.next.contact

import com.google.gson.annotations.SerializedName

/**
 * A Data Transfer Object for accepting contact requests.
 */
data class AcceptContactRequest(
        @SerializedName("event") val event: String = "",
        @SerializedName("user") val user: String = ""
)
