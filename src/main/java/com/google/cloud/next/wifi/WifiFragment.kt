/*
 * Shows the current event's Wi-Fi network name and password, with a button that saves the network
 * to the device. The view model comes from the factory in onCreate, and onViewCreated sends button
 * taps to connectWifi. refreshData subscribes to the view model's three flows and adds each
 * subscription to disposables. Their values switch between the network details and the no-Wi-Fi
 * text, fill in the two text fields, and lock and recolor the button once the network is saved.
 */
package com.google.cloud.next.wifi

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import kotlinx.android.synthetic.main.fragment_wifi.*
import org.jetbrains.anko.backgroundColor

class WifiFragment : AppBarFragment() {

  /**
   * lateinit, so reading screenViewModel before onCreate assigns this throws.
   */
  private lateinit var wifiViewModel: WifiViewModel

  override val screenViewModel: WifiViewModel
    get() = wifiViewModel

  override val layoutId get() = R.layout.fragment_wifi

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    wifiViewModel =
      ViewModelProviders.of(this, viewModelFactory)[WifiViewModelImpl::class.java]
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    btn_connect_wifi_network.setOnClickListener {
      wifiViewModel.connectWifi()
    }
  }

  override fun refreshData() {
    // Each flow comes from a BehaviorSubject, so every new subscription gets the latest state
    // right away.
    disposables.addAll(
      wifiViewModel.wifiSaved.applyCommonSchedulers()
        .subscribe(this::wifiSaved),
      wifiViewModel.wifiNetworkInfo.applyCommonSchedulers()
        .subscribe(this::updateWifiNetworkInfo),
      wifiViewModel.wifiVisible.applyCommonSchedulers()
        .subscribe(this::wifiVisible)
    )
  }

  private fun wifiVisible(visible: Boolean) {
    network_info.setPresent(visible)
    no_wifi_text.setPresent(!visible)
  }

  /**
   * first is the SSID and second the password, matching the order the view model pairs them in.
   */
  private fun updateWifiNetworkInfo(info: Pair<String, String>) {
    tv_wifi_network.apply { text = info.first }
    tv_wifi_password.apply { text = info.second }
  }

  private fun wifiSaved(saved: Boolean) {
    // When saved is true the button is disabled and cannot be tapped, so connectWifi cannot run
    // again; context!! throws if the fragment is detached.
    btn_connect_wifi_network.apply {
      isEnabled = !saved
      isClickable = !saved
      text = getString(if (saved) R.string.wifi_networkAddedStatus else R.string.wifi_saveNetworkButton_android)
      // Color the button according to the saved state
      backgroundColor =
        ContextCompat.getColor(
          this@WifiFragment.context!!,
          if (saved) R.color.google_green else R.color.color_accent
        )
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {

    fun newInstance() = WifiFragment()
  }
}
