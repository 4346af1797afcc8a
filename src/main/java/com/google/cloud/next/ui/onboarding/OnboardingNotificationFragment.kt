/*
 * Asks whether to turn on notifications and sends the answer to the activity-scoped view model.
 * Yes passes true at once. No asks the view model for the denied dialog, and only when the
 * denied-dialog stream emits does the subscription made in refreshData show a dialog whose OK
 * passes false. Alerts from the same view model are shown as they arrive.
 */
package com.google.cloud.next.ui.onboarding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.requestAccessibilityFocus
import kotlinx.android.synthetic.main.fragment_onboarding_notification.*

/**
 * Fragment that asks the attendee whether to enable notifications.
 * If the attendee denies, a message is shown by [showDeniedAlert].
 */
class OnboardingNotificationFragment : BaseFragment() {

    private lateinit var onboardingViewModel: OnboardingViewModel

    override val layoutId: Int get() = R.layout.fragment_onboarding_notification

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onboardingViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(OnboardingPresenter::class.java)
    }

    override fun refreshData() {
        // Both subscriptions live in one disposables container, so the denied dialog can only
        // appear once refreshData has run.
        disposables.addAll(
            onboardingViewModel.alerts
                .applyCommonSchedulers()
                .subscribe { alert ->
                    showAlert(alert)
                },
            onboardingViewModel.observeNotificationsDeniedDialog()
                .applyCommonSchedulers()
                .subscribe {
                    showDeniedAlert()
                }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btn_notifications_yes.setOnClickListener {
            onboardingViewModel.setNotificationsEnabled(true)
        }

        btn_notifications_no.setOnClickListener {
            // The no button does not pass false itself. It asks for the denied dialog instead.
            onboardingViewModel.requestNotificationsDeniedDialog()
        }

        // Screen-reader focus moves to the question text as soon as the view is built.
        tv_notifications.requestAccessibilityFocus()
    }

    /**
     * Shows a non-cancelable dialog about the denied notifications;
     * confirming it passes false to the view model.
     */
    private fun showDeniedAlert() {
        val alertDialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext(), R.style.AppTheme_Dialog)
        // The dialog is not cancelable, so back or an outside tap cannot close it. OK is the only
        // way out, and it always passes false.
        alertDialog.setMessage(getString(R.string.onboarding_notifications_deniedAlert_body)).setCancelable(false)
            .setPositiveButton(getString(R.string.global_ok), { _, _ ->
                onboardingViewModel.setNotificationsEnabled(false)
            })
        alertDialog.create()
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object OnboardingNotificationFactory {
        fun newInstance(): Fragment =
            OnboardingNotificationFragment()
    }
}
