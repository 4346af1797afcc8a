package com.google.cloud.next.connect.onboarding

import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData

/**
 * As the name suggests, this represents a view model for the screen that displays a terms and
 * conditions form to the user.
 */
interface TermsViewModel : AppBarAwareViewModel {
    val completionEvents: SingleEventLiveData<Unit>

    /**
     * Each call sends one completion event.
     */
    fun onNextClicked()
}
