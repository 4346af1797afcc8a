/*
 * This hosts onboarding as a sequence of fragments in one container, driven by the view model's
 * step streams. subscribeToEvents maps each stream to a show method, and that method puts the
 * step's fragment in place through replaceFragment, reusing a fragment already registered under
 * the step's tag. The finished stream closes this activity and opens the primary navigation
 * screen. initViewModel must run before subscribeToEvents, because the subscriptions read the
 * lateinit view model. Back presses also tell the model to step back.
 */
package com.google.cloud.next.ui.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseActivity
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setTransitionType
import javax.inject.Inject
import timber.log.Timber

/**
 * Hosts the onboarding steps, including user authentication and choosing the primary location.
 */
class OnboardingActivity : BaseActivity() {

    private lateinit var onboardingViewModel: OnboardingViewModel

    @Inject
    internal lateinit var analyticsManager: AnalyticsTracker

    public override val layoutId: Int get() {
        return R.layout.activity_onboarding
    }

    /**
     * The view model is scoped to this activity, so step fragments that request the same class
     * through requireActivity share this one instance.
     */
    override fun initViewModel() {
        super.initViewModel()
        onboardingViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(OnboardingPresenter::class.java)
    }

    /**
     * The default back handling runs first, and then the view model steps back. If the back stack
     * is then empty, the default handling runs a second time.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onboardingViewModel.stepBack()
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsManager.onStop()
        analyticsManager.trackScreen(this, AnalyticsTracker.Screen.ONBOARDING)
    }


    /**
     * All eight subscriptions go into disposables. Each step stream only triggers its show method;
     * the emitted value is ignored, except for the sign-in intent and the alerts.
     */
    override fun subscribeToEvents() {
        super.subscribeToEvents()
        Timber.v("OnboardingActivity: createViewModelSubscriptions() called.")
        disposables.addAll(
                onboardingViewModel.observeBenefitsStep()
                        .applyCommonSchedulers()
                        .subscribe { this.showBenefitsStep() },
                onboardingViewModel.observeTermsStep()
                        .applyCommonSchedulers()
                        .subscribe { this.showWelcomeStep() },
                onboardingViewModel.observeNotificationsStep()
                        .applyCommonSchedulers()
                        .subscribe { this.showNotificationStep() },
                onboardingViewModel.observeSignInStep()
                        .applyCommonSchedulers()
                        .subscribe { this.showSignInStep() },
                onboardingViewModel.observeLocationStep()
                        .applyCommonSchedulers()
                        .subscribe { this.showLocationStep() },
                onboardingViewModel.observeFinished()
                        .applyCommonSchedulers()
                        .subscribe { this.onNavigateToPrimary() },
                onboardingViewModel.getSignInIntent()
                        .applyCommonSchedulers()
                        .subscribe { intent ->
                            analyticsManager.trackScreen(this, AnalyticsTracker.Screen.SIGN_IN)
                            handleIntent(intent)
                        },
                onboardingViewModel.alerts
                        .applyCommonSchedulers()
                        .subscribe { showAlert2(it) })
    }

    /**
     * Finishing this activity means that back from the primary screen does not return to
     * onboarding.
     */
    private fun onNavigateToPrimary() {
        finish()
        startActivity(Intent(this, PrimaryNavActivity::class.java))
    }

    /**
     * A fragment already found under the tag is reused; otherwise a new one is created. The terms
     * stream leads here, so the welcome tag holds the terms-of-service fragment.
     */
    private fun showWelcomeStep() {
        replaceFragment(
                supportFragmentManager
                        .findFragmentByTag(WELCOME_STEP_TAG) as BaseFragment? ?: TermsOfServiceFragment
                        .createInstance(),
                WELCOME_STEP_TAG)
    }

    /**
     * Unlike the other steps, benefits always gets a new fragment instance, with no lookup by tag.
     */
    private fun showBenefitsStep() {
        replaceFragment(
                OnboardingBenefitsFragment.newInstance(), BENEFITS_STEP_TAG)
    }

    private fun showSignInStep() {
        replaceFragment(
                supportFragmentManager
                        .findFragmentByTag(SIGN_IN_STEP_TAG) as BaseFragment? ?: AuthenticationFragment
                        .createInstance(),
                SIGN_IN_STEP_TAG)
    }

    private fun showNotificationStep() {
        replaceFragment(
                supportFragmentManager
                        .findFragmentByTag(NOTIFICATIONS_STEP_TAG) as BaseFragment?
                        ?: OnboardingNotificationFragment.newInstance(), NOTIFICATIONS_STEP_TAG)
    }

    private fun showLocationStep() {
        replaceFragment(
                supportFragmentManager
                        .findFragmentByTag(LOCATION_STEP_TAG) as BaseFragment? ?: SelectLocationFragment
                        .createInstance(), LOCATION_STEP_TAG)
    }

    /**
     * Every step replaces the contents of the same container with a push transition. By default
     * the transaction is added to the back stack without a name, so a back press can undo one step
     * at a time.
     */
    private fun replaceFragment(fragment: Fragment, tag: String?, addToBackStack: Boolean = true) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setTransitionType(Navigator.TransitionType.PUSH)
        fragmentTransaction.replace(R.id.fl_onboarding_container, fragment, tag)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        } else {
            fragmentTransaction.disallowAddToBackStack()
            fragmentTransaction.commit()
        }
    }

    /**
     * The show methods use these tags to find an existing step fragment in the fragment manager,
     * so each step needs a distinct tag.
     */
    companion object {
        private const val WELCOME_STEP_TAG = "ONBOARDING_WELCOME"
        private const val BENEFITS_STEP_TAG = "ONBOARDING_BENEFITS"
        private const val SIGN_IN_STEP_TAG = "ONBOARDING_SIGN_IN"
        private const val NOTIFICATIONS_STEP_TAG = "ONBOARDING_NOTIFICATION"
        private const val LOCATION_STEP_TAG = "ONBOARDING_LOCATION_PICK"
    }
}
