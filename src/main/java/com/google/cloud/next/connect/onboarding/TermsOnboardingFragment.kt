/*
 * Shows the terms and conditions step of connect onboarding. The Next button calls the view
 * model's onNextClicked. The view model's completion event then opens the share-control onboarding
 * screen, forwarding this fragment's tag argument unchanged so that screen can choose the final
 * destination.
 */
package com.google.cloud.next.connect.onboarding

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.AppBarFragment
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_connect_onboarding_privacy_policy.*

/**
 * A UI component that shows the user the terms and conditions and lets the user continue past them.
 */
class TermsOnboardingFragment : AppBarFragment() {

    @Inject lateinit var analyticsManager: AnalyticsTracker

    private lateinit var termsViewModel: TermsViewModel
    override val screenViewModel: TermsViewModel get() = termsViewModel

    companion object {

        const val argsPostOnboardingFragmentTag = "post_onboarding_fragment_tag"

        /**
         * Uses the same argument key as ShareControlOnboardingFragment, so the tag passes through
         * both screens.
         */
        fun newInstance(postOnboardingFragmentTag: String): TermsOnboardingFragment =
            TermsOnboardingFragment().apply { arguments = bundleOf(argsPostOnboardingFragmentTag to postOnboardingFragmentTag) }
    }

    // View lifecycle

    override val layoutId: Int get() = R.layout.fragment_connect_onboarding_privacy_policy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        termsViewModel = ViewModelProviders
                .of(this, viewModelFactory)
                .get(TermsViewModelImpl::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tracking happens in onViewCreated, so every re-creation of the view records the screen
        // again. The share-control screen tracks in onCreate instead.
        analyticsManager.trackScreen(requireActivity(), AnalyticsTracker.Screen.CONNECT_ONBOARDING_TERMS)
        next.setOnClickListener { termsViewModel.onNextClicked() }
        termsViewModel.completionEvents.observe(viewLifecycleOwner, Observer {
            // The tag is null if it was never supplied. The share-control screen then finishes
            // without navigating.
            navigator?.openShareControlOnboarding(requireArguments().getString(argsPostOnboardingFragmentTag, null))
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // This screen loads no data, so there is nothing to refresh.
    override fun refreshData() {}
}
