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
import io.reactivex.Flowable

/**
 * Contract for the primary navigation screen's view model. Most state is exposed as Flowable streams,
 * while offlineStatus and isOnline use LiveData.
 */
interface PrimaryNavView : AlertAwareViewModel {

    fun currentState(): Flowable<MessageResource>

    fun isSyncing(): Flowable<Boolean>

    fun loadingState(): Flowable<Boolean>

    fun hasNotifications(): Flowable<Boolean>

    fun currentSession(): Flowable<VersionCheckResult>

    fun offlineStatus(): LiveData<Boolean>

    fun isOnline(): LiveData<Boolean>

    fun isPremium(): Flowable<Boolean>

    fun userProfile(): Flowable<VersionCheckResult>

    fun badgeCount(): Flowable<Int>

    fun isLoggedIn(): Flowable<Boolean>

    fun showBadge(): Flowable<Boolean>

    fun showOnboarding(): Flowable<Boolean>

    fun getFilter(): Flowable<AuthState>

    fun onSignedOut(): Flowable<Unit>

    fun selectedItem(): Flowable<EventData>

    fun getSignInIntent(): Flowable<Intent>

    fun favoriteItems(): Flowable<List<EventData>>

    fun canSearch(): Flowable<Boolean>

    fun canShowMap(): Flowable<Boolean>

    fun canShowSchedule(): Flowable<Boolean>

    fun canGoBack(): Flowable<Boolean>

    /**
     * Emits a handler rather than a value, so whoever invokes it supplies the Boolean and the
     * Navigator.
     */
    fun actionHandler(): Flowable<(Boolean, Navigator?) -> Unit>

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
