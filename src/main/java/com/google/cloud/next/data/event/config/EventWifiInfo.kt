/*
 * Holds an event's Wi-Fi visibility flag, password and SSID as read from Firestore, and converts
 * them into an EventWifiData with the same three values in the same order.
 */
package com.google.cloud.next.data.event.config

import com.google.cloud.next.event.EventWifiData
import com.google.firebase.firestore.PropertyName

data class EventWifiInfo(
    @PropertyName("is_visible") val is_visible: Boolean = false,
    @PropertyName("password") val password: String = "",
    @PropertyName("ssid") val ssid: String = ""
) {
    fun getis_visible(): Boolean = is_visible

    fun mapToEventWifiData() = EventWifiData(is_visible, password, ssid)
}
