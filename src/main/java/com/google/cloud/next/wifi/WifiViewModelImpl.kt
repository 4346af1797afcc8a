/*
 * Fetches the current event once, at construction, and publishes its Wi-Fi details through
 * BehaviorSubjects that are exposed as latest-value flowables. A visible network pushes its SSID
 * and password and marks the screen visible. It also marks the network saved if the connector
 * already holds a config for it. A hidden or missing network, or a failed fetch, hides the details
 * and clears them to empty strings, and a failure also shows an error dialog. connectWifi reuses
 * the cached details and feeds the connector's result back into the saved state.
 */
package com.google.cloud.next.wifi

import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.result.Success
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import javax.inject.Inject

class WifiViewModelImpl @Inject constructor(
  private val asyncDataRequesterController: AlertViewModel,
  eventRepository: EventRepository,
  private val networkManager: WifiConnector
) : BaseViewModel(), WifiViewModel {

  override val menu = MutableLiveData(R.menu.empty)
  override val title = MutableLiveData(R.string.wifi_title)

  override val wifiSaved: Flowable<Boolean>
  override val wifiVisible: Flowable<Boolean>
  override val wifiNetworkInfo: Flowable<Pair<String, String>>

  override val viewModel: AlertViewModel
    get() = asyncDataRequesterController

  private val wifiSavedSubject: BehaviorSubject<Boolean>
  private val wifiVisibleSubject: BehaviorSubject<Boolean>
  private val networkInfoSubject: BehaviorSubject<Pair<String, String>>


  init {
    wifiSavedSubject = BehaviorSubject.createDefault(false)
    wifiSaved = wifiSavedSubject.toFlowableLatest()
    wifiVisibleSubject = BehaviorSubject.createDefault(false)
    wifiVisible = wifiVisibleSubject.toFlowableLatest()
    // No default value: wifiNetworkInfo emits nothing, and connectWifi does nothing, until the
    // fetch result arrives.
    networkInfoSubject = BehaviorSubject.create()
    wifiNetworkInfo = networkInfoSubject.toFlowableLatest()

    eventRepository.fetchCurrentEvent()
      .applyIOSchedulers()
      .subscribe { result ->
        when (result) {
          is Success -> {
            val wifiInfo = result.value?.wifi
            // The == true check treats a null event or null wifi the same as a hidden network.
            if (wifiInfo?.isVisible == true) {
              // Only ever pushes true here; otherwise wifiSaved keeps its default of false.
              if (networkManager.wifiConfigSaved(wifiInfo.ssid)) {
                wifiSavedSubject.onNext(true)
              }
              networkInfoSubject.onNext(wifiInfo.ssid to wifiInfo.password)
              wifiVisibleSubject.onNext(true)
            } else {
              wifiVisibleSubject.onNext(false)
              networkInfoSubject.onNext("" to "")
            }
          }
          else -> {
            wifiVisibleSubject.onNext(false)
            networkInfoSubject.onNext("" to "")
            showAlert(DisplayDialog.showError())
          }
        }
      }.addTo(disposables)
  }

  override fun connectWifi() {
    // value is null before the fetch completes, so the let block is skipped; the pair destructures
    // as SSID then passphrase.
    networkInfoSubject.value?.let { (ssid, passphrase) ->
        networkManager.saveWifiConfig(ssid, passphrase)
          .applyIOSchedulers()
          .subscribe {
            Timber.v("is wifi enabled: $it")
            // A true result disables the fragment's button and switches it to the added-status
            // label.
            wifiSavedSubject.onNext(it)
          }
          .addTo(disposables)
    }

  }
}
