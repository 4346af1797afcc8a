/*
 * Gives any Fragment typed access to the share-control onboarding views. Each read calls
 * requireView(), which throws IllegalStateException while the fragment has no view, so reads
 * belong between onCreateView and onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_connect_onboarding_share_control

import android.view.View
import androidx.fragment.app.Fragment
import com.google.cloud.next.R
import com.google.cloud.next.ui.profile.detail.NetworkingInformationView

/**
 * Views of layout fragment_connect_onboarding_share_control that ShareControlOnboardingFragment
 * uses, each looked up by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.loading_overlay get() = requireView().findViewById<View>(R.id.loading_overlay)
/**
 * Typed as NetworkingInformationView, so callers reach that view's own API without a cast.
 */
val Fragment.networking_information get() = requireView().findViewById<NetworkingInformationView>(R.id.networking_information)
val Fragment.next get() = requireView().findViewById<View>(R.id.next)
