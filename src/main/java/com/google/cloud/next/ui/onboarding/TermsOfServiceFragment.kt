/*
 * Shows the terms step of onboarding: three policy texts and an accept button that calls
 * acceptTerms on the presenter shared through the activity. refreshData only subscribes to alerts.
 * The welcome text takes accessibility focus once the view is set up.
 */
package com.google.cloud.next.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.requestAccessibilityFocus
import com.google.cloud.next.util.setHtml

class TermsOfServiceFragment : BaseFragment() {

    companion object {
        fun createInstance(): Fragment = TermsOfServiceFragment()
    }

    private lateinit var onboardingViewModel: OnboardingViewModel

    override val layoutId: Int
        get() = R.layout.fragment_onboarding_terms_of_service

    override fun refreshData() {
        disposables.addAll(
            onboardingViewModel.alerts.applyCommonSchedulers().subscribe { showAlert(it) }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the same activity-scoped lookup as the location step, so acceptTerms reaches the
        // presenter that the other steps observe.
        onboardingViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(OnboardingPresenter::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.btn_accept).setOnClickListener {
            onboardingViewModel.acceptTerms()
        }

        // Each string resource goes through setHtml, so the markup it holds is rendered rather
        // than shown as raw text.
        requireView().findViewById<TextView>(ViewIds.tv_welcome_terms_of_service)
            .setHtml(getString(R.string.onboarding_terms_googleTermsLink))
        requireView().findViewById<TextView>(ViewIds.tv_welcome_privacy_policy)
            .setHtml(getString(R.string.onboarding_terms_privacyPolicyLink))
        requireView().findViewById<TextView>(ViewIds.tv_welcome_event_community_guideline)
            .setHtml(getString(R.string.onboarding_terms_cloudTermsLink))

        // This is requested last, after the texts are filled, so a screen reader starts on the
        // welcome text.
        requireView().findViewById<TextView>(ViewIds.tv_welcome).requestAccessibilityFocus()
    }
}
