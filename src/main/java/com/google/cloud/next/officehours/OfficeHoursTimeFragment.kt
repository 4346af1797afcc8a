/*
 * Lets the user pick a date and an office hours time slot for the request passed in its arguments.
 * The request's track goes to the view model in onCreate. The view model's LiveData then fills the
 * date spinner, the slot list, the header, the warning and the empty state. Spinner choices go
 * back through selectTimeSlot, and slot clicks go through submitBooking with the stored request. A
 * conflict event opens a dialog whose result may run a follow-up action. A session id event
 * records a screen view and navigates to the confirmation screen.
 */
package com.google.cloud.next.officehours

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.adapter.DateSelectorArrayAdapter
import com.google.cloud.next.adapter.OfficeHoursBuildingAdapter
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter
import com.google.cloud.next.model.OfficeHourData
import com.google.cloud.next.ui.dialog.ScheduleConflictDialogFragment
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import java.util.Date
import javax.inject.Inject

/**
 * Lets the user pick a date and an office hours time slot for a request.
 */
class OfficeHoursTimeFragment : AppBarFragment(), OfficeHoursTimeslotsAdapter.OnTimeslotClickedListener {
    override val layoutId get() = R.layout.fragment_office_hours_time
    override val screenViewModel: AppBarAwareViewModel get() = officeHoursTimeViewModel
    /**
     * The visibility stream drives the loading overlay and the alerts stream shows messages; both
     * subscriptions are held in disposables and stay active until that container is cleared.
     */
    override fun refreshData() {
        disposables.addAll(
            officeHoursTimeViewModel.visibility
                .applyCommonSchedulers()
                .subscribe {
                    setLoading(it)
                },
            officeHoursTimeViewModel.alerts
                .applyCommonSchedulers()
                .subscribe {
                    showAlert(it)
                }
        )
    }

    private lateinit var officeHoursTimeViewModel: OfficeHoursTimeViewModel
    private lateinit var timeSlotListAdapter: OfficeHoursBuildingAdapter
    /**
     * Set once in onCreate from the arguments and reused unchanged for every booking submitted
     * from a slot click.
     */
    private lateinit var requestPayload: OfficeHoursRequest
    @Inject lateinit var analyticsManager: AnalyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        timeSlotListAdapter = OfficeHoursBuildingAdapter(this)
        // The !! makes creation fail if the fragment was not built through newInstance or the
        // argument is missing.
        requestPayload = requireArguments().getParcelable<OfficeHoursRequest>(Companion.PARAM_REQUEST)!!
        // Scoping to this fragment keeps one view model across configuration changes, yet
        // onActionRequested below still runs on every onCreate, including after such a change.
        officeHoursTimeViewModel = ViewModelProviders.of(this, viewModelFactory).get(OfficeHoursTimeViewModelImpl::class.java)
        officeHoursTimeViewModel.onActionRequested(requestPayload.track)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.time_slots).run {
            layoutManager = LinearLayoutManager(context)
            adapter = timeSlotListAdapter
        }

        // Observers are tied to viewLifecycleOwner, so they are dropped with the view and
        // registered again when it is recreated; each new date list rebuilds the spinner adapter.
        officeHoursTimeViewModel.availableDates.observe(viewLifecycleOwner, Observer<List<Date>> { setupDateSpinner(it) })
        // A null conflict value would crash here because of the !!.
        officeHoursTimeViewModel.conflictState.observe(viewLifecycleOwner, Observer<ScheduleConflictAlertData?> { showConflictDialog(it!!) })
        officeHoursTimeViewModel.isConflictWarningVisible.observe(viewLifecycleOwner, Observer<Boolean> {
            requireView().findViewById<TextView>(R.id.conflict_warning).setPresent(it)
        })
        officeHoursTimeViewModel.timeSlotItems.observe(viewLifecycleOwner, Observer<List<OfficeHoursTimeslotsAdapter.OfficeHoursListItem>> {
            // The empty state is shown only when the submitted list has no items.
            requireView().findViewById<TextView>(R.id.empty_state).setPresent(it.isEmpty())
            timeSlotListAdapter.submitList(it)
        })
        officeHoursTimeViewModel.selectedDateIndex.observe(viewLifecycleOwner, Observer { requireView().findViewById<Spinner>(R.id.date).setSelection(it, false) })
        officeHoursTimeViewModel.headerResId.observe(viewLifecycleOwner, Observer { requireView().findViewById<TextView>(R.id.header).text = getString(it) })
        // For each session id event, the screen view is recorded first; navigation is skipped if
        // navigator is null, and a null id would crash on the !!.
        officeHoursTimeViewModel.sessionId.observe(viewLifecycleOwner, Observer {
            analyticsManager.trackScreen(requireActivity(), AnalyticsTracker.Screen.OFFICE_HOURS_CONFIRM)
            navigator?.openOfficeHoursConfirmation(it!!)
        })
    }

    override fun onTimeslotClicked(data: OfficeHourData) {
        officeHoursTimeViewModel.submitBooking(data, requestPayload)
    }

    private fun setupDateSpinner(dates: List<Date>) {
        val adapter = DateSelectorArrayAdapter(requireContext(), R.layout.spinner_default_view, dates)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.date).adapter = adapter
        // Each selection passes both the chosen date and its position, so the view model can keep
        // selectedDateIndex in step with the spinner.
        requireView().findViewById<Spinner>(R.id.date).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                officeHoursTimeViewModel.selectTimeSlot(adapter.getItem(position), position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
    }

    /**
     * The progress bar and the click blocker are toggled together, so taps on the screen are
     * blocked while loading is shown.
     */
    private fun setLoading(shouldLoad: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).setPresent(shouldLoad)
        requireView().findViewById<View>(R.id.click_blocker).setPresent(shouldLoad)
    }

    private fun showConflictDialog(e: ScheduleConflictAlertData) {
        val dialog = ScheduleConflictDialogFragment.newInstance(e)
        dialog.show(childFragmentManager, "conflict")
        // Each conflict event adds another subscription to disposables, and it is released only
        // when disposables is cleared.
        disposables.add(dialog.result.subscribe { onConflictResolved(it) })
    }

    /**
     * The first value decides whether the second, a follow-up action, runs; loading is cleared
     * either way.
     */
    private fun onConflictResolved(success: Pair<Boolean, () -> Unit>) {
        setLoading(false)

        if (success.first) {
            success.second.invoke()
        }
    }

    companion object {
        private const val PARAM_REQUEST = "request"

        /**
         * Stores the request under the key that onCreate reads back, so this is the way to build
         * the fragment.
         */
        fun newInstance(requestPayload: OfficeHoursRequest) = OfficeHoursTimeFragment().apply {
            arguments = bundleOf(
                PARAM_REQUEST to requestPayload
            )
        }
    }
}
