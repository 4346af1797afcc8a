package com.google.cloud.next.ui.common.primary

import android.content.Intent
import androidx.lifecycle.LiveData
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.data.versions.VersionCheckResult
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.event.EventData
import e.d.d_2

/**
 * Contract for the primary navigation screen's view model. Most state is exposed as d_2 streams,
 * while offlineStatus and isOnline use LiveData.
 */
interface PrimaryNavView : AlertAwareViewModel {

    fun currentState(): d_2<MessageResource>

    fun isSyncing(): d_2<Boolean>

    fun loadingState(): d_2<Boolean>

    fun hasNotifications(): d_2<Boolean>

    fun currentSession(): d_2<VersionCheckResult>

    fun offlineStatus(): LiveData<Boolean>

    fun isOnline(): LiveData<Boolean>

    fun isPremium(): d_2<Boolean>

    fun userProfile(): d_2<VersionCheckResult>

    fun badgeCount(): d_2<Int>

    fun isLoggedIn(): d_2<Boolean>

    fun showBadge(): d_2<Boolean>

    fun showOnboarding(): d_2<Boolean>

    fun getFilter(): d_2<AuthState>

    fun onSignedOut(): d_2<Unit>

    fun selectedItem(): d_2<EventData>

    fun getSignInIntent(): d_2<Intent>

    fun favoriteItems(): d_2<List<EventData>>

    fun canSearch(): d_2<Boolean>

    fun canShowMap(): d_2<Boolean>

    fun canShowSchedule(): d_2<Boolean>

    fun canGoBack(): d_2<Boolean>

    /**
     * Emits a handler rather than a value, so whoever invokes it supplies the Boolean and the
     * Navigator.
     */
    fun actionHandler(): d_2<(Boolean, Navigator) -> Unit>

    fun reloadContent()

    fun openSignIn()

    fun showItem(item: EventData)

    fun showSignInPrompt()

    fun openMenu()

    fun closeMenu()

    fun refreshFeed()

    fun clearFilters()

    fun updateLastRecommendUpgradeTimeStamp()

    /**
     * Each navigation event is delivered through SingleEventLiveData and carries no payload.
     */
    fun navigationEvents(): SingleEventLiveData<Unit>

    fun dismissBanner()

}
