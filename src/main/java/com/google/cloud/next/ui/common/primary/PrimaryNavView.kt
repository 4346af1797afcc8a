/*
 * Declares the state and commands of the primary navigation screen's view model. Observers
 * subscribe to streams for visibility flags, event data, version-check results, auth state and
 * badge counts. Commands such as checkVersion, switchEvent and refreshFeed trigger changes that
 * those streams then report.
 */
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
 * while connectEnabled and profileRefreshing use LiveData.
 */
interface PrimaryNavView : AlertAwareViewModel {

    fun officeHoursTitle(): Flowable<MessageResource>

    fun officeHoursVisible(): Flowable<Boolean>

    fun eventListVisible(): Flowable<Boolean>

    fun registerVisible(): Flowable<Boolean>

    fun recommendedUpgrades(): Flowable<VersionCheckResult>

    fun connectEnabled(): LiveData<Boolean>

    fun profileRefreshing(): LiveData<Boolean>

    fun canReserveSessions(): Flowable<Boolean>

    fun forcedUpgrades(): Flowable<VersionCheckResult>

    fun badgeCount(): Flowable<Int>

    fun wifiVisible(): Flowable<Boolean>

    fun canReserveMeetings(): Flowable<Boolean>

    fun connectVisible(): Flowable<Boolean>

    fun observeAuthState(): Flowable<AuthState>

    fun observeLocaleChanges(): Flowable<Unit>

    fun selectedItem(): Flowable<EventData>

    fun getSignInIntent(): Flowable<Intent>

    fun eventList(): Flowable<List<EventData>>

    fun sessionCheckInVisible(): Flowable<Boolean>

    fun onboardingNeeded(): Flowable<Boolean>

    fun feedsTabRequests(): Flowable<Boolean>

    fun experiencesVisible(): Flowable<Boolean>

    /**
     * Each emitted function takes a Boolean and a Navigator that may be null, so an action can run
     * even when no navigator is available.
     */
    fun actionHandler(): Flowable<(Boolean, Navigator?) -> Unit>

    fun toggleEventList()

    fun hideEventList()

    fun switchEvent(item: EventData)

    fun checkVersion()

    fun checkOnboardingNeeded()

    fun refreshUserIfPiiMissing()

    fun refreshFeed()

    fun openAccount()

    fun updateLastRecommendUpgradeTimeStamp()

    /**
     * SingleEventLiveData signals navigation with Unit values rather than with state.
     */
    fun navigationEvents(): SingleEventLiveData<Unit>

    fun startSignIn()

}
