/*
 * This is the sign-in step of onboarding. Its two buttons answer the shared view model's sign-in
 * prompt with yes or later. Subscriptions made in refreshData show the model's alerts and react to
 * changes in account state. The view model is obtained through the activity, so these answers
 * reach the same instance that OnboardingActivity observes for its step streams.
 */
package com.google.cloud.next.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.requestAccessibilityFocus

class AuthenticationFragment : BaseFragment() {
    private lateinit var onboardingViewModel: OnboardingViewModel

    override val layoutId: Int get() {
        return R.layout.fragment_onboarding_authentication
    }

    /**
     * Passing the activity as owner shares the activity's view model, whose streams drive the steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onboardingViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(OnboardingPresenter::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.btn_signin).setOnClickListener { onboardingViewModel.answerSignInPrompt(true) }
        requireView().findViewById<Button>(ViewIds.btn_signin_later).setOnClickListener { onboardingViewModel.answerSignInPrompt(false) }
        // Accessibility focus moves to the sign-in button, so the main action is announced first.
        val ctaButton = requireView().findViewById<Button>(ViewIds.btn_signin)
        ctaButton.requestAccessibilityFocus()
    }

    /**
     * Both subscriptions are added to disposables, so they are cleared together with the
     * fragment's other subscriptions.
     */
    override fun refreshData() {
        disposables.addAll(onboardingViewModel.alerts
                .applyCommonSchedulers()
                .subscribe { contentSource -> this.showAlert(contentSource) },
                onboardingViewModel.observeAccount()
                        .applyCommonSchedulers()
                        .subscribe(this::updateSignInButtons))
    }

    /**
     * When the account reaches either the authenticated or the unauthenticated state, the prompt
     * is answered with false, the same answer the later button gives. Any other AuthState leaves
     * the prompt unanswered.
     */
    private fun updateSignInButtons(authState: AuthState) {
        if (authState is AuthState.Authenticated || authState is AuthState.Unauthenticated) {
            onboardingViewModel.answerSignInPrompt(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun createInstance(): Fragment {
            return AuthenticationFragment()
        }
    }
}
