/*
 * Shows a badge image and name for session check-in, fed by a view model created in onCreate.
 * refreshData subscribes to the view model's alerts and user stream and adds both subscriptions to
 * the inherited disposables. Each emitted user either fills the badge image and name, or clears
 * both when it equals a default UserData. onViewCreated fills the help text with the current
 * event's name. refreshData reads the lateinit view model field, so it must not run before
 * onCreate has assigned it.
 */
package com.google.cloud.next.checkin

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.content.UserData
import com.google.cloud.next.injection.messaging.GlobalEmptyViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.loadImage
import javax.inject.Inject

/**
 * A screen that shows the user's badge code and name for checking in to a session.
 */
class SessionCheckInFragment : BaseFragment() {
    companion object {
        fun newInstance() = SessionCheckInFragment()
    }

    private lateinit var myCodeViewModel: CheckInViewModel
    @Inject lateinit var analytics: AnalyticsTracker

    override val layoutId get() = R.layout.fragment_session_check_in

    override fun refreshData() {
        // Each stream passes through applyCommonSchedulers before reaching its handler, and
        // showUser reads views through requireView, which throws if an emission arrives while the
        // fragment has no view.
        disposables.addAll(
                myCodeViewModel.alerts
                        .applyCommonSchedulers()
                        .subscribe(::showAlert),
                myCodeViewModel.userStream
                        .applyCommonSchedulers()
                        .subscribe(::showUser)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The assignment to a CheckInViewModel field compiles only because GlobalEmptyViewModel
        // implements it. The instance is scoped to this fragment.
        myCodeViewModel = ViewModelProviders.of(this, viewModelFactory).get(GlobalEmptyViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no current event, the help text is formatted with an empty name instead of failing.
        requireView().findViewById<TextView>(ViewIds.help_text)
                .text = getString(R.string.sessionCheckIn_helpText,
                EventRepository.currentEvent.orNull()?.name ?: "")
    }

    private fun showUser(user: UserData) {
        timber.log.Timber.d("setUser() called with user: [%s]", user)
        // An empty user means nobody is signed in.
        if (user == UserData()) {
            clearUserViews()
            return
        }
        // The badge image is loaded from the user's session check-in QR URL, so a user without
        // that URL gets whatever loadImage does with it.
        requireView().findViewById<ImageView>(ViewIds.badge_in_code).loadImage(user.qrCodes.sessionCheckInUrl)
        requireView().findViewById<TextView>(ViewIds.user_name).text = user.name
    }

    /**
     * Both views are reset so a previously shown user's badge and name do not stay on screen after
     * sign-out.
     */
    private fun clearUserViews() {
        requireView().findViewById<ImageView>(ViewIds.badge_in_code).setImageDrawable(null)
        requireView().findViewById<TextView>(ViewIds.user_name).text = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
