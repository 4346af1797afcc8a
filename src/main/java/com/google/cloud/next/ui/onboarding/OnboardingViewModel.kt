/*
 * Declares how the onboarding screens talk to their shared state holder: each step's visibility,
 * loading, selected event, sign-in account and finish state come out as RxJava Flowables, while
 * plain calls carry user actions back. Alerts are inherited from AlertAwareViewModel, and the
 * fragments assign OnboardingPresenter to this type.
 */
package com.google.cloud.next.ui.onboarding

import android.content.Intent
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.ui.onboarding.adapter.EventLocationAdapter
import io.reactivex.Flowable

interface OnboardingViewModel : AlertAwareViewModel {

    fun observeTermsStep(): Flowable<Boolean>
    fun observeLocations(): Flowable<List<EventLocationAdapter.EventLocation>>
    fun observeLoading(): Flowable<Boolean>
    fun observeSignInStep(): Flowable<Boolean>
    fun requestNotificationsDeniedDialog()
    fun answerSignInPrompt(isEnabled: Boolean)
    fun setNotificationsEnabled(isEnabled: Boolean)
    fun getSignInIntent(): Flowable<Intent>
    fun observeAccount(): Flowable<AuthState>
    fun observeLocationStep(): Flowable<Boolean>
    fun stepBack()
    fun observeNotificationsDeniedDialog(): Flowable<Boolean>
    fun observeSelectedEventId(): Flowable<String>
    fun observeBenefitsStep(): Flowable<Boolean>
    fun acceptTerms()
    fun onBenefitsSeen()
    /**
     * Takes an event slug; the location list calls it on a tap, and each id from
     * observeSelectedEventId is also fed back into it.
     */
    fun selectEvent(query: String)
    fun observeFinished(): Flowable<Boolean>
    fun observeNotificationsStep(): Flowable<Boolean>
}
