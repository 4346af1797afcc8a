/*
 * Maps each event from the error bus to a ContentSource alert on one subject and, for an expired
 * session, to a sign-in Intent on another subject. Views read both through the two Flowable
 * getters. The bus subscription starts in the constructor and is held in disposables until
 * onCleared clears it. onActivityResult only sorts a finished sign-in into an outcome and reports
 * it to analytics.
 */
package com.google.cloud.next.appbar

import android.app.Activity
import android.content.Intent
import com.firebase.ui.auth.IdpResponse
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SignInResult
import com.google.cloud.next.analytics.AnalyticsTracker.SignedInEvent
import com.google.cloud.next.result.ApiError
import com.google.cloud.next.result.ErrorEventBus
import com.google.cloud.next.result.NotFoundError
import com.google.cloud.next.result.ServerError
import com.google.cloud.next.result.TimeoutError
import com.google.cloud.next.result.UnauthorizedError
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

/**
 * Turns error events from the [ErrorEventBus] into alerts and sign-in requests,
 * and tracks the result of signing in.
 */
class SignInViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel,
        private val signInIntent: Intent,
        private val analyticsManager: AnalyticsTracker,
        userRepository: UserRepository,
        eventBus: ErrorEventBus
) : BaseViewModel(), SignInView {

    /**
     * Both subjects are hot: an Intent or alert pushed while nothing subscribes is not replayed to
     * later subscribers.
     */
    private val intentSubject = PublishSubject.create<Intent>()
    private val alertSubject = PublishSubject.create<ContentSource>()
    /**
     * Built once at construction, so every getter call returns the same stream over these
     * subjects.
     */
    private val intentResults = intentSubject.toFlowableLatest()
    private val alertEvents = alertSubject.toFlowableLatest()

    init {
        eventBus.errorEvent()
                .applyIOSchedulers()
                .subscribe {
                    // when takes the first matching branch, so an event that is an instance of
                    // several listed types gets the earliest branch's alert. Anything unlisted
                    // gets the generic error.
                    when (it) {
                        is UnauthorizedError -> {
                            // The dialog's action pushes signInIntent only when it is called with
                            // true; with false nothing is emitted.
                            val error = DisplayDialog(
                                    MessageResource(R.string.global_sessionExpired_body),
                                    MessageResource(R.string.global_sessionExpired_title),
                                    dialogAction = { if (it) intentSubject.onNext(signInIntent) }
                            )
                            alertSubject.onNext(error)
                        }
                        is NotFoundError -> {
                            Timber.d("ERROR_API, server error not found 404"); alertSubject.onNext(DisplayDialog.showError())
                        }
                        is ApiError -> {
                            Timber.d("ERROR_API, unknown api error"); alertSubject.onNext(DisplayDialog.showError())
                        }
                        is ServerError -> {
                            Timber.d("ERROR_SERVER_ERROR, server error 500"); alertSubject.onNext(DisplayDialog.showError())
                        }
                        is TimeoutError -> {
                            // Timeouts are the only case that shows the network-error dialog
                            // instead of the generic error.
                            Timber.d("ERROR_TIMEOUT, timeout error"); alertSubject.onNext(DisplayDialog.showNetworkError())
                        }
                        else -> {
                            Timber.d("ERROR_UNKNOWN"); alertSubject.onNext(DisplayDialog.showError())
                        }
                    }
                }
                .addTo(disposables)
    }

    override val viewModel get() = asyncDataRequesterController

    override fun getSignInIntentStream(): Flowable<Intent> = intentResults

    override fun getAlertStream(): Flowable<ContentSource> = alertEvents

    /**
     * Only request code 10 is sorted. RESULT_OK counts as success. Otherwise, a data Intent with
     * no IdpResponse counts as canceled, and one with a response counts as failed; for example,
     * RESULT_CANCELED with a response inside reports FAILED.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10) {
            when {
                resultCode == Activity.RESULT_OK -> analyticsManager.trackEvent(SignedInEvent(SignInResult.SUCCESSFUL))
                IdpResponse.fromResultIntent(data) == null -> analyticsManager.trackEvent(SignedInEvent(SignInResult.CANCELED))
                else -> analyticsManager.trackEvent(SignedInEvent(SignInResult.FAILED))
            }
        }
    }
}
