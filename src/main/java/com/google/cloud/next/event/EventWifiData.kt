/*
 * Holds an event's Wi-Fi visibility flag, password and SSID, with value equality over all three
 * fields so that instances with the same values compare equal and hash alike.
 */
package com.google.cloud.next.event

class EventWifiData(val isVisible: Boolean = false, val password: String = "", val ssid: String = "") {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventWifiData) return false

        return isVisible == other.isVisible &&
            password == other.password &&
            ssid == other.ssid
    }

    override fun hashCode(): Int {
        var result = if (isVisible) 1 else 0
        result = 31 * result + password.hashCode()
        result = 31 * result + ssid.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventWifiData(isVisible=$isVisible, password=$password, ssid=$ssid)"
    }
}
