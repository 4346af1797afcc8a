package com.google.cloud.next.ui.alert

import com.google.cloud.next.appbar.ContentSource
import com.google.cloud.next.util.optionalValue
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
        get() = viewModel.visibilitySubject.optionalValue()

    /**
     * Flowable representing the observable alert messages.
     */
    val alerts: Flowable<ContentSource>
        get() = viewModel.alertSubject.optionalValue()

    /**
     * Hide this alert host from the user.
     */
    fun hide() = viewModel.hide()

    /**
     * Show this alert host to the user.
     */
    fun show() = viewModel.show()

    /**
     * Post an alert to this alert host.
     */
    fun postAlert(displayAlert: ContentSource) = viewModel.postAlert(displayAlert)

}
