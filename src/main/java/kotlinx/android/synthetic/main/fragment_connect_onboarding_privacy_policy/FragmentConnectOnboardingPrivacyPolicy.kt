package kotlinx.android.synthetic.main.fragment_connect_onboarding_privacy_policy

import android.view.View
import androidx.fragment.app.Fragment
import com.google.cloud.next.R

/**
 * Views of layout fragment_connect_onboarding_privacy_policy that TermsOnboardingFragment uses,
 * each looked up by id in the fragment's view on every access (nothing is cached).
 */
val Fragment.next get() = requireView().findViewById<View>(R.id.next)
