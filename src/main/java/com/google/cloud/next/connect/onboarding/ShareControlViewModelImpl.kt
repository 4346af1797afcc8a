/*
 * Loads the current user for the share-control onboarding screen and saves the user's edits. On
 * construction it requests a refresh and subscribes to fetchUser. Each successful non-null value
 * is published to profile, and the first share preferences seen are kept as a baseline. updateUser
 * sends the edit, with a flag that ignores calls while a request is pending. On success it tracks
 * an analytics event if the returned share preferences differ from the baseline, marks onboarding
 * completed, refreshes the user and emits a completion event. On failure it shows an error dialog.
 */
package com.google.cloud.next.connect.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SharePreferencesUpdatedEvent
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.user.User
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.user.UserUpdate
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.content.UserData
import com.google.cloud.next.util.applyCommonSchedulers
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * A view model implementation for [ShareControlOnboardingFragment]. It loads the current user from
 * the [UserRepository], sends the edited networking information back through it, marks the
 * connect onboarding as completed and reports changed share preferences to the [AnalyticsTracker].
 *
 * @param asyncDataRequesterController an [AlertViewModel]
 * @param userRepository a [UserRepository]
 * @param analyticsManager an [AnalyticsTracker]
 */
class ShareControlViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val userRepository: UserRepository,
    private val analyticsManager: AnalyticsTracker
) : ShareControlViewModel, BaseViewModel() {

    /**
     * This flag is set when an update starts and cleared after any result arrives. Repeated taps
     * on Next while a request is pending are therefore dropped, and a failed save can be retried.
     */
    private var updateInProgress = false
    private val menuResId = MutableLiveData<Int>(R.menu.empty)

    private val titleResId = MutableLiveData<Int>(R.string.connect_onboarding_shareControlTitle)

    override val profile = MutableLiveData<UserData>()
    override val completionEvents = SingleEventLiveData<Unit>()
    /**
     * This is the baseline for change detection. It stays null until a successful fetch returns a
     * non-null user. After that, only applySharePreferences replaces it, and only when it detects
     * a change.
     */
    private var sharePreferences : User.SharePreferences? = null
 
    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    init {
        userRepository.refreshUser()
        userRepository.fetchUser()
            .applyCommonSchedulers()
            .subscribe {
                // Alerts are dismissed on every emission, including one that is not a Success.
                dismissAlerts()
                if (it is Success) {
                    it.value?.let{
                        profile.value = it
                        // Later fetches, such as the one triggered by refreshUser after a save,
                        // still update profile but leave the baseline untouched.
                        if (sharePreferences == null) {
                            // Initial assignment
                            sharePreferences = it.sharePreferences
                        }
                    }
                }
            }.addTo(disposables)
    }


    override val menu: LiveData<Int>
        get() = menuResId

    override val title: LiveData<Int>
        get() = titleResId

    override fun updateUser(userUpdate: UserUpdate) {
        if (updateInProgress) return
        updateInProgress = true
        resetAlerts()
        userRepository.updateUser(userUpdate)
            .applyCommonSchedulers()
            .subscribe {
                when (it) {
                    is Success -> {
                        // The comparison uses the share_preferences of the user returned by the
                        // update. A null value means no event is tracked.
                        applySharePreferences(it.value?.share_preferences)
                        userRepository.setConnectOnboardingCompleted()
                        userRepository.refreshUser()
                        dismissAlerts()
                        // The fragment observes this event to navigate and finish the activity.
                        completionEvents.sendNull()
                    }
                    is Failure -> {
                        dismissAlerts()
                        timber.log.Timber.d("ERROR_API failed to update the profile.")
                        showAlert(DisplayDialog.showError())
                    }
                }
                // The flag is also cleared when the emission is neither a Success nor a Failure.
                updateInProgress = false
            }.addTo(disposables)
    }

    // Compares the new share preferences with the current ones and sends an analytics event
    // when any of them changed
    private fun applySharePreferences(newPreferences: User.SharePreferences?) {
        var sharePreferencesChanged = false
        val currentUserSharePreferences = sharePreferences
        timber.log.Timber.d("currentUserSharePreferences: $currentUserSharePreferences")
        timber.log.Timber.d("new pref: $newPreferences")
        // If the baseline is still null, for example because the save succeeded before the first
        // fetch delivered a user, no change is detected and no event is sent.
        if (currentUserSharePreferences != null && newPreferences != null) {
            // Five fields are compared. Email is included in the event but not compared, so an
            // email-only edit produces no event. For example, an unchanged job_title with company
            // changing from A to B yields true.
            sharePreferencesChanged =
                (currentUserSharePreferences.job_title != newPreferences.job_title) ||
                (currentUserSharePreferences.company != newPreferences.company) ||
                (currentUserSharePreferences.phone != newPreferences.phone) ||
                (currentUserSharePreferences.linkedin != newPreferences.linkedin) ||
                (currentUserSharePreferences.twitter != newPreferences.twitter)
        }

        if (sharePreferencesChanged && newPreferences != null) {
            analyticsManager.trackEvent(SharePreferencesUpdatedEvent(newPreferences.job_title,
                                                                     newPreferences.company,
                                                                     newPreferences.phone,
                                                                     newPreferences.email,
                                                                     newPreferences.linkedin,
                                                                     newPreferences.twitter))
            // The baseline advances to the saved values, so saving identical preferences again
            // sends no second event.
            this.sharePreferences = newPreferences
        }
    }
    
}
