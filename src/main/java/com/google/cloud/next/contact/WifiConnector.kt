/*
 * Reports whether any network is active and saves a WPA-style Wi-Fi network unless one with the
 * same SSID is already configured. saveWifiConfig returns a lazy Single: each subscription checks
 * wifiConfigSaved, then adds and enables the network through the WifiManager fetched once at
 * construction. isNetworkConnected queries ConnectivityManager afresh on every read.
 */
package com.google.cloud.next.contact

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import timber.log.Timber
import javax.inject.Inject

class WifiConnector @Inject constructor(private val context: Context) {
    private val wifiManager: WifiManager

    val isNetworkConnected: Boolean
        get() {
            val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // A connection still being set up also counts as true; having no active network gives
            // false.
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }

    init {

        wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun saveWifiConfig(ssid: String, password: String) =
        Single.create(SingleOnSubscribe<Boolean> { emitter ->
            try {
                // Nothing is emitted once the subscriber has disposed.
                if (!emitter.isDisposed) {
                    if (!wifiConfigSaved(ssid)) {
                        val wifiConfig = WifiConfiguration()
                        // Both values are wrapped in double quotes; for example, Guest becomes
                        // "Guest". wifiConfigSaved strips this quoting before comparing.
                        wifiConfig.SSID = String.format("\"%s\"", ssid)
                        wifiConfig.preSharedKey = String.format(
                            "\"%s\"", password
                        )
                        Timber.v(
                            "adding new wifiConfig ssid ${wifiConfig.SSID}"
                        )
                        val netId = wifiManager.addNetwork(wifiConfig)
                        // addNetwork returns -1 on failure; enableNetwork with false leaves other
                        // networks enabled, and its boolean becomes the Single's result.
                        emitter.onSuccess(wifiManager.enableNetwork(netId, false))
                    } else {
                        // An already saved SSID counts as success, and its stored password is left
                        // unchanged.
                        emitter.onSuccess(true)
                    }
                }
            } catch (e: Exception) {
                // Any exception from the WifiManager calls reaches the subscriber as an error
                // instead of propagating.
                emitter.onError(e)
            }
        })

    /**
     * Looks for an exact, case-sensitive SSID match; a null configured list gives false.
     */
    fun wifiConfigSaved(ssid: String): Boolean {
        val configuredNetworks = wifiManager.configuredNetworks
        if (configuredNetworks != null) {
            for (item in configuredNetworks) {
                Timber.v("configured wifi network ssid ${item.SSID}")
                // Saved SSIDs are usually wrapped in quotes
                var compareSSID = item.SSID
                // For example, a stored "Guest" becomes Guest, so it can match the unquoted
                // argument.
                if (compareSSID.startsWith("\"") && compareSSID.endsWith("\"")) {
                    compareSSID = compareSSID.substring(1, compareSSID.length - 1)
                }

                if (compareSSID == ssid) {
                    return true
                }
            }
        }
        return false
    }
}
