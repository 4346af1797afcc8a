package com.google.cloud.next.ui.onboarding

import android.content.Intent
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.ui.onboarding.adapter.EventLocationAdapter
import e.d.d_2

/**
 * Onboarding state for the fragments. Observe methods return streams they subscribe to, and the
 * other methods send user actions back.
 */
interface OnboardingViewModel : AlertAwareViewModel {

    fun observeSignInComplete(): d_2<Boolean>
    fun observeLocations(): d_2<List<EventLocationAdapter.EventLocation>>
    fun observeLoading(): d_2<Boolean>
    fun observeError(): d_2<Boolean>
    fun startSignIn()
    fun setNotificationsEnabled(isEnabled: Boolean)
    fun setAuthenticationEnabled(isEnabled: Boolean)
    fun getSignInIntent(): d_2<Intent>
    fun observeAccount(): d_2<AuthState>
    fun observeNotificationsOn(): d_2<Boolean>
    fun clearSession()
    fun observeCanContinue(): d_2<Boolean>
    fun observeSearchQuery(): d_2<String>
    fun observeTermsAccepted(): d_2<Boolean>
    fun acceptTerms()
    fun refreshLocations()
    /**
     * Called with either a typed search query or a tapped location's slug. The latest call wins.
     */
    fun setLocationFilter(query: String)
    fun observeTermsRequired(): d_2<Boolean>
    fun observeAuthenticated(): d_2<Boolean>
}
