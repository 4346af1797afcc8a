package com.google.cloud.next.ui.alert

import com.google.cloud.next.appbar.ContentSource
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable

/**
 * Allow an implementing class to present alerts to the user.
 */
interface AlertHost : AlertAware {

    /**
     * View model for alert messages.
     */
    val viewModel: AlertViewModel

    /**
     * Flowable representing the visibility of an [AlertHost].
     */
    val visibility: Flowable<Boolean>
        get() = viewModel.visibilitySubject.toFlowableLatest()

    /**
     * Flowable representing the observable alert messages.
     */
    val alerts: Flowable<ContentSource>
        get() = viewModel.alertSubject.toFlowableLatest()

    /**
     * Hide this alert host from the user.
     */
    fun dismissAlerts() = viewModel.hide()

    /**
     * Show this alert host to the user.
     */
    fun resetAlerts() = viewModel.show()

    /**
     * Post an alert to this alert host.
     */
    fun showAlert(displayAlert: ContentSource) = viewModel.postAlert(displayAlert)

}
