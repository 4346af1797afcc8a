package com.google.cloud.next.appbar

import androidx.lifecycle.ViewModel
import com.google.cloud.next.R
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.user.UserRepository
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/** A [ViewModel] which can show alerts and clears its subscriptions when it is cleared. */
abstract class BaseViewModel : ViewModel(), AlertAwareViewModel {

    /**
     * Subclasses add their subscriptions here; all of them end in onCleared.
     */
    val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
    }

    /**
     * These overrides only delegate to the AlertAwareViewModel defaults.
     */
    override fun showAlert(displayAlert: ContentSource) =
            super.showAlert(displayAlert)

    override val visibility: Flowable<Boolean>
            get() = super.visibility

    override fun dismissAlerts() = super.dismissAlerts()

    override val alerts: Flowable<ContentSource>
            get() = super.alerts

    override fun resetAlerts() = super.resetAlerts()

    /**
     * Before a sign-in: when the network is connected, logs the current user out and returns true;
     * when it is not, shows the no-connectivity error alert and returns false.
     */
    protected fun logOutIfNetworkConnected(
            networkManager: WifiConnector,
            userRepository: UserRepository
    ): Boolean {
        if (networkManager.isNetworkConnected) {
            userRepository.logOutUser()

            return true
        } else {
            Timber.d("ERROR_NO_NETWORK No internet connection.")
            showAlert(DisplayDialog.showError(R.string.error_network_noConnectivity))

            return false
        }
    }
}
