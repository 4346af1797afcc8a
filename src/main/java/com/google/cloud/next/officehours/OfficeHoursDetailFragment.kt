/*
 * Shows the details of one office-hours session, picked by an id passed in the fragment arguments.
 * On creation it gets the view model and asks it to load that session. refreshData subscribes to
 * the view model's info and visibility streams: the info fills the text views and theme chips, and
 * visibility shows or hides the progress bar. The button opens the user's schedule through the
 * navigator, if there is one.
 */
package com.google.cloud.next.officehours

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.schedule.SessionDetailInfoData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import kotlinx.android.synthetic.main.fragment_office_hours_detail.*

class OfficeHoursDetailFragment : AppBarFragment() {
    companion object {
        fun newInstance(id: String): OfficeHoursDetailFragment {
            val eventDetailFragment = OfficeHoursDetailFragment()
            // This key must match the one read in onCreate, or loadSession is never called.
            eventDetailFragment.arguments = bundleOf("session_id" to id)
            return eventDetailFragment
        }
    }

    private lateinit var officeHoursViewModel: OfficeHoursViewModel

    override val layoutId: Int get() = R.layout.fragment_office_hours_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        officeHoursViewModel = ViewModelProviders.of(this, viewModelFactory).get(OfficeHoursViewModelImpl::class.java)

        // With no session_id argument no load starts, so setReservationInfo never runs for this
        // screen.
        arguments?.getString("session_id")?.let {
            officeHoursViewModel.loadSession(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btn_view_in_sched.setOnClickListener {
            navigator?.openMySchedule()
        }
    }

    override fun refreshData() {
        // Both subscriptions are held in disposables from the base class, and the info one hands
        // each emitted value to setReservationInfo through ReservationInfoConsumer.
        disposables.addAll(
            officeHoursViewModel.infoObservable
                .applyCommonSchedulers()
                .subscribe(ReservationInfoConsumer(::setReservationInfo)),
            officeHoursViewModel.visibility
                .applyCommonSchedulers()
                .subscribe {
                    progress_bar.setPresent(it)
                })
    }

    private fun setReservationInfo(eventData: SessionDetailInfoData) {
        tv_event_detail_title.text = eventData.sessionName
        tv_event_detail_time.text = eventData.timespan
        tv_event_detail_location.text = eventData.location

        // Only theme categories are shown as chips
        val categories = eventData.categories.filter { it.type == FilterType.THEME }
        themes.setCategories(categories.map { it.label })
    }

    override val screenViewModel: AppBarAwareViewModel
        get() = officeHoursViewModel
}
