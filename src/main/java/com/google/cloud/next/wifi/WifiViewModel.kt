/*
 * The contract the Wi-Fi screen binds to: three state streams plus connectWifi, which saves the
 * shown network.
 */
package com.google.cloud.next.wifi

import com.google.cloud.next.appbar.AppBarAwareViewModel
import io.reactivex.Flowable

interface WifiViewModel : AppBarAwareViewModel {

  val wifiVisible: Flowable<Boolean>
  val wifiSaved: Flowable<Boolean>
  val wifiNetworkInfo: Flowable<Pair<String, String>>

  fun connectWifi()
}
