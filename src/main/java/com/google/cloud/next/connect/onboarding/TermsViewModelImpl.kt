package com.google.cloud.next.connect.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import javax.inject.Inject

/**
 * The view model implementation for [TermsOnboardingFragment]; it sends a completion event when
 * the user moves on from the terms and conditions screen.
 *
 * @param asyncDataRequesterController an [AlertViewModel]
 */
class TermsViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel
) : TermsViewModel, BaseViewModel() {
    /**
     * Gets one event per click, and the fragment turns each into navigation.
     */
    override val completionEvents = SingleEventLiveData<Unit>()

    private val menuResId = MutableLiveData<Int>(R.menu.empty)

    private val titleResId = MutableLiveData<Int>(R.string.connect_onboarding_termsConditionsTitle)

    /**
     * Needed for the app bar. This screen uses the empty menu and a fixed title.
     */
    override val viewModel get() = asyncDataRequesterController
    override val menu: LiveData<Int> get() = menuResId
    override val title: LiveData<Int> get() = titleResId

    /**
     * Nothing is saved or validated here, so moving on is always allowed.
     */
    override fun onNextClicked() {
        completionEvents.sendNull()
    }
}
