package com.google.cloud.next.ui.onboarding

import android.content.Intent
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.ui.onboarding.adapter.EventLocationAdapter
import io.reactivex.Flowable

/**
 * Onboarding state for the fragments. Observe methods return streams they subscribe to, and the
 * other methods send user actions back.
 */
interface OnboardingViewModel : AlertAwareViewModel {

    fun observeSignInComplete(): Flowable<Boolean>
    fun observeLocations(): Flowable<List<EventLocationAdapter.EventLocation>>
    fun observeLoading(): Flowable<Boolean>
    fun observeError(): Flowable<Boolean>
    fun startSignIn()
    fun setNotificationsEnabled(isEnabled: Boolean)
    fun setAuthenticationEnabled(isEnabled: Boolean)
    fun getSignInIntent(): Flowable<Intent>
    fun observeAccount(): Flowable<AuthState>
    fun observeNotificationsOn(): Flowable<Boolean>
    fun clearSession()
    fun observeCanContinue(): Flowable<Boolean>
    fun observeSearchQuery(): Flowable<String>
    fun observeTermsAccepted(): Flowable<Boolean>
    fun acceptTerms()
    fun refreshLocations()
    /**
     * Called with either a typed search query or a tapped location's slug. The latest call wins.
     */
    fun setLocationFilter(query: String)
    fun observeTermsRequired(): Flowable<Boolean>
    fun observeAuthenticated(): Flowable<Boolean>
}
