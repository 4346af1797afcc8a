/*
 * Shows the networking-information form during connect onboarding and reacts to the result of
 * saving it. The view model is bound in onCreate. onViewCreated fills the form from the profile
 * stream and sends the edited data to updateUser when Next is pressed. When the completion event
 * arrives, the fragment chooses a follow-up screen from the tag argument and then finishes the
 * activity. refreshData shows or hides the loading overlay from the visibility stream.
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
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_connect_onboarding_share_control.*

/**
 * A UI component that shows the user a form for editing networking information
 */
class ShareControlOnboardingFragment : AppBarFragment() {

    @Inject lateinit var analyticsManager: AnalyticsTracker

    private lateinit var shareControlViewModel: ShareControlViewModel
    override val screenViewModel: ShareControlViewModel get() = shareControlViewModel

    companion object {

        const val argsPostOnboardingFragmentTag = "post_onboarding_fragment_tag"

        /**
         * The tag is stored in the arguments bundle so that it survives fragment re-creation. The
         * completion observer reads it back under the same key.
         */
        fun newInstance(postOnboardingFragmentTag: String): ShareControlOnboardingFragment =
            ShareControlOnboardingFragment()
                .apply { arguments = bundleOf(argsPostOnboardingFragmentTag to postOnboardingFragmentTag) }
    }

    // View lifecycle

    override val layoutId: Int get() = R.layout.fragment_connect_onboarding_share_control

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment requests the concrete ShareControlViewModelImpl from the factory but holds
        // it only through the ShareControlViewModel interface.
        shareControlViewModel = ViewModelProviders
                .of(this, viewModelFactory)
                .get(ShareControlViewModelImpl::class.java)
        analyticsManager.trackScreen(requireActivity(), AnalyticsTracker.Screen.CONNECT_ONBOARDING_SHARE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        next.setOnClickListener {
            shareControlViewModel.updateUser(
                networking_information.editedUserData)
        }
        shareControlViewModel.profile.observe(viewLifecycleOwner, Observer {
            networking_information.setData(it)
        })

        shareControlViewModel.completionEvents.observe(viewLifecycleOwner, Observer {
            // Only the two listed tags lead to navigation. A missing tag reads as null, and any
            // other value skips navigation, but the activity is finished in every case.
            when (requireArguments().getString(argsPostOnboardingFragmentTag, null)) {
                "fragment_contacts" -> navigator?.openContacts()
                "fragment_add_contact" -> navigator?.openMyCode()
            }
            activity?.finish()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun refreshData() {
        // Each call adds a new subscription to disposables.
        disposables.add(shareControlViewModel
            .visibility
            .applyCommonSchedulers()
            .subscribe {
                loading_overlay.setPresent(it)
            })
    }
}
