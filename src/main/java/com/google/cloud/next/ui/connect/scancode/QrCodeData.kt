/*
 * Holds the name, company and uid fields read from a QR code's JSON, each defaulting to empty.
 */
package com.google.cloud.next.ui.connect.scancode

import com.google.gson.annotations.SerializedName

data class QrCodeData(
  @SerializedName("name") val name: String = "",
  @SerializedName("company") private val company: String = "",
  @SerializedName("uid") val uid: String = ""
)
