package com.google.cloud.next.connect.onboarding

import androidx.lifecycle.LiveData
import com.google.cloud.next.user.UserUpdate
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.content.UserData

/**
 * The base interface for the [ShareControlOnboardingFragment] view model, which allows users to
 * edit their networking information.
 */
interface ShareControlViewModel : AppBarAwareViewModel {
    val profile: LiveData<UserData>
    /**
     * Fires after the update succeeded and onboarding is marked completed.
     */
    val completionEvents: SingleEventLiveData<Unit>

    /**
     * Calls made while an earlier update is still pending are dropped.
     */
    fun updateUser(userUpdate: UserUpdate)
}
