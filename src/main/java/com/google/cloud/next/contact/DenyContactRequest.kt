/*
 * Gson request body pairing an event and a user, each defaulting to an empty string.
 */
package com.google.cloud.next.contact

import com.google.gson.annotations.SerializedName

data class DenyContactRequest(
        @SerializedName("event")
        val event: String = "",

        @SerializedName("user")
        val user: String = ""
)
