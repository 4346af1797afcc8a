/*
 * Signs in, waits for the drawer's Wi-Fi item to become visible, opens its screen, and checks that
 * the network name and password appear as texts. Pressing connect must leave a configured network
 * with both values in the WifiManager.
 */
package com.google.cloud.next

import android.content.Context
import android.net.wifi.WifiManager
import android.widget.Button
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Signed in, the drawer's Wi-Fi screen shows the event's network name and password; connecting adds the network to
 * the WifiManager.
 */
@RunWith(RobolectricTestRunner::class)
class WifiTest : MainScreenTest() {

  @Test
  fun wifiShowsTheEventsNetworkAndConnectAddsIt() {
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    val item = primary.findViewById<NavigationView>(R.id.nav_drawer).menu.findItem(R.id.nav_wifi)
    // The item isn't visible as soon as the screen opens; this waits up to 8 seconds for it.
    settle(8000) { item.isVisible }
    val secondary = openFromDrawer(primary, R.id.nav_wifi)
    val root = secondary.window.decorView
    settle(8000) { "Next27-Guest" in texts(root) }
    assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Next27-Guest", "harbor-2027")))

    secondary.findViewById<Button>(R.id.btn_connect_wifi_network).performClick()
    val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
    // WifiConfiguration keeps ASCII SSIDs and pre-shared keys wrapped in double quotes, so the
    // comparisons include them.
    settle(3000) { wifi.configuredNetworks.any { it.SSID == "\"Next27-Guest\"" } }
    assertTrue(wifi.configuredNetworks.any { it.SSID == "\"Next27-Guest\"" && it.preSharedKey == "\"harbor-2027\"" })
  }
}
