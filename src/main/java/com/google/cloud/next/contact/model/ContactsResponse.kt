/*
 * Carries the connections and pending contact lists parsed from JSON, each defaulting to empty.
 */
package com.google.cloud.next.contact.model

import com.google.gson.annotations.SerializedName

data class ContactsResponse (
  @SerializedName("connections") val connections: List<Contact> = listOf(),
  @SerializedName("pending") val pending: List<PendingContact> = listOf()
)
