package com.google.cloud.next.ui.connect.scancode

import com.google.gson.annotations.SerializedName

/**
 * JSON payload read from a QR code.
 *
 * Expected QR code format: `{"data": "..."}`
 */
data class QrCodePayload(@SerializedName("data") val data: String = "")
