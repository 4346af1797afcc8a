/*
 * Shows the list of event locations during onboarding and lets the user pick one. onCreate fetches
 * the activity-scoped presenter and builds the adapter. onViewCreated wires the list and the
 * loading overlay. refreshData subscribes to alerts, locations, loading state and the selected
 * event id, and adds every subscription to disposables.
 */
package com.google.cloud.next.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.ui.onboarding.adapter.EventLocationAdapter
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.consumeAllTouchEvents
import com.google.cloud.next.util.setPresent
import timber.log.Timber

class SelectLocationFragment : BaseFragment() {

    companion object {
        fun createInstance() : Fragment = SelectLocationFragment()
    }

    private lateinit var onboardingViewModel: OnboardingViewModel
    private lateinit var eventLocationAdapter: EventLocationAdapter

    override val layoutId: Int
        get() = R.layout.fragment_onboarding_select_location

    override fun refreshData() {
        // Every id emitted by observeSelectedEventId is passed straight back to selectEvent, the
        // same call that a list tap makes.
        disposables.addAll(
            onboardingViewModel.alerts.applyCommonSchedulers().subscribe { showAlert(it) },
            onboardingViewModel.observeLocations().applyCommonSchedulers().subscribe { showLocations(it) },
            onboardingViewModel.observeLoading()
                .applyCommonSchedulers()
                .subscribe {
                    // true makes the overlay present over the list and false removes it;
                    // onViewCreated sets it to consume all touch events.
                    requireView().findViewById<FrameLayout>(ViewIds.loading_overlay).setPresent(it)
                },
            onboardingViewModel.observeSelectedEventId()
                .applyCommonSchedulers()
                .subscribe { query -> onboardingViewModel.selectEvent(query) }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to requireActivity gives every fragment of the activity the same
        // OnboardingPresenter instance, so the steps share state.
        onboardingViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
            .get(OnboardingPresenter::class.java)
        // Built in onCreate so it exists before onViewCreated attaches it; a tap selects the
        // tapped event by its slug.
        eventLocationAdapter = EventLocationAdapter() { event ->
            onboardingViewModel.selectEvent(event.slug)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FrameLayout>(ViewIds.loading_overlay)
            .consumeAllTouchEvents()

        requireView().findViewById<RecyclerView>(ViewIds.rv_event_locations)
            .apply {
                layoutManager = LinearLayoutManager(this@SelectLocationFragment.context)
            }
        requireView().findViewById<RecyclerView>(ViewIds.rv_event_locations).adapter = eventLocationAdapter
    }

    private fun showLocations(locations: List<EventLocationAdapter.EventLocation>) {
        Timber.d("initLocationDropdown: ${locations.size}")
        // The progress bar stays present while no locations have arrived: an empty list shows it,
        // and a list of three hides it.
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).setPresent(locations.isEmpty())
        eventLocationAdapter.submitList(locations)
    }
}
