/*
 * Gson request body naming an event and a user, read from the JSON keys "event" and "user".
 */
package com.google.cloud.next.contact

import com.google.gson.annotations.SerializedName

data class SendContactRequest(
        @SerializedName("event") val event: String = "",
        @SerializedName("user") val user: String = ""
)
