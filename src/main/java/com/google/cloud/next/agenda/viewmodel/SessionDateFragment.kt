/*
 * Shows the sessions of one full or partial day in a RecyclerView with sticky start-time headers.
 * onCreate reads the date-range argument, gets a view model stored under the range's start date
 * plus the activity-wide search model, and loads the day unless items are already cached.
 * onViewCreated feeds search text into filtering and observes the model's outputs to update the
 * list, scroll position, empty state, navigation and conflict dialogs. Each new item list replaces
 * the sticky header decoration, because its callback reads a fixed snapshot of the items.
 */
package com.google.cloud.next.agenda.viewmodel

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.appbar.AppBarViewModel
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.appbar.SearchBaseActivity
import com.google.cloud.next.appbar.SessionSearchViewModel
import com.google.cloud.next.appbar.SessionViewHolder
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.base.decoration.StickyHeaderDecoration
import com.google.cloud.next.ui.common.primary.ScrollToTopable
import com.google.cloud.next.schedule.adapter.SessionListAdapter
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.ui.dialog.ScheduleConflictDialogFragment
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.disableChangeAnimations
import com.google.cloud.next.util.toZonedDateTime
import com.google.cloud.next.util.formatTimeSimpleWithMinutes
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.smoothSnapScrollToPosition
import com.google.cloud.next.util.toDateString
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_session_date.*

class SessionDateFragment : BaseFragment(), SessionViewHolder.OnSessionClickListener,
        ScrollToTopable {

    // Set in onCreate from the fragment arguments, so it is ready before onViewCreated reads it.
    private lateinit var agendaDay: ScheduleDateRange
    private lateinit var agendaDayViewModel: AgendaDayViewModel
    // Scoped to the activity, so every fragment of that activity shares the same search text.
    private lateinit var appBarViewModel: AppBarViewModel

    // Rebuilt by setupRecyclerView for each new view and detached in onDestroyView.
    private lateinit var listAdapter: SessionListAdapter

    // Lazy so resources are read only once the fragment is attached; with dimensions of 24px and
    // 16px, scrolled-to rows sit 40px below the list top.
    private val autoScrollPositionOffset by lazy {
        resources.getDimensionPixelSize(R.dimen.spacing_session_list_time_decoration_offset) +
                resources.getDimensionPixelSize(R.dimen.text_size_subtitle1)
    }

    companion object SessionDateFragmentFactory {
        fun newInstance(data: ScheduleDateRange): SessionDateFragment {
            return SessionDateFragment().apply {
                // The key must match the one read in onCreate.
                arguments = bundleOf("schedule_data" to data)
            }
        }
    }

    override val layoutId get() = R.layout.fragment_session_date

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the argument the cast of null throws, so the fragment has to be built through
        // newInstance.
        agendaDay = arguments?.getParcelable<ScheduleDateRange>("schedule_data") as ScheduleDateRange
        agendaDayViewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(agendaDay.startDate.toDateString(), AgendaViewModel::class.java)

        appBarViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory)
                .get(SessionSearchViewModel::class.java)

        // If the fragment is recreated with its ViewModel retained, we're loading from cached state.
        if (savedInstanceState == null || agendaDayViewModel.agendaItems.value == null) {
            agendaDayViewModel.loadAgendaDay(agendaDay)
        }
    }

    override fun onDestroyView() {
        // The adapter field outlives the view, so the RecyclerView's link to it is dropped before
        // the view goes away.
        sessions.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appBarViewModel.searchText.observe(viewLifecycleOwner, Observer { searchText ->
            agendaDayViewModel.filterSessions(searchText)
        })
        agendaDayViewModel.apply {
            agendaItems.observe(viewLifecycleOwner, Observer { items ->
                updateAgendaList(items)
            })

            // The non-null assertion expects a position to be present, and the cast holds because
            // setupRecyclerView installs a LinearLayoutManager.
            scrollPosition.observe(viewLifecycleOwner, Observer { scrollPosition ->
                (sessions.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(scrollPosition!!, autoScrollPositionOffset)
            })

            emptyStateMessage.observe(viewLifecycleOwner, Observer { emptyState ->
                // Only update the text when there is an empty state to show.
                if (emptyState != null) {
                    empty_state.text = getString(emptyState)
                }
                // The value is a string resource id, and null hides the empty-state view.
                empty_state.setPresent(emptyState != null)
            })

            // If no navigator is available, the selection is dropped.
            selectedSessionId.observe(viewLifecycleOwner, Observer { sessionId ->
                navigator?.openSessionDetail(sessionId!!)
            })

            conflictAlerts.observe(viewLifecycleOwner, Observer { alertData ->
                showConflictDialog(alertData!!)
            })
        }

        // This runs after the observers are registered, yet the adapter exists before any item
        // list arrives, because LiveData only delivers once the view lifecycle is started.
        setupRecyclerView()

        agendaDay.apply {
            if (this is ScheduleDateRange.PartialDay) {
                // Only partial days retitle the toolbar, using the start and end times joined by
                // an en dash; hosts other than SearchBaseActivity are skipped.
                var toolbarTitle = "${startDate.toZonedDateTime().formatTimeSimpleWithMinutes()}–"
                toolbarTitle += "${endDate.toZonedDateTime().formatTimeSimpleWithMinutes()}"
                (activity as? SearchBaseActivity)?.setToolbarTitle(toolbarTitle)
            }
        }
    }

    private fun setupRecyclerView() {
        // The lambda lets the adapter trigger a model refresh, and this fragment receives session
        // taps through onSessionSelected.
        listAdapter = SessionListAdapter(
                { agendaDayViewModel.refresh() }, this)
        sessions.disableChangeAnimations()
        sessions.layoutManager = LinearLayoutManager(context)
        sessions.addItemDecoration(SpacingItemDecoration(requireContext(), RecyclerView.VERTICAL).apply {
            // No top inset is set, so only the sides and bottom of each item get spacing_normal.
            setInsets(
                    left = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                    right = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                    bottom = resources.getDimensionPixelSize(R.dimen.spacing_normal))
        })
        sessions.adapter = listAdapter
    }

    override fun scrollToTop() {
        // The list scrolls to the model's current session rather than to position 0.
        sessions.smoothSnapScrollToPosition(
                agendaDayViewModel.currentSessionPosition,
                autoScrollPositionOffset)
    }

    // Each call adds two new subscriptions to disposables: one for progress-bar visibility and one
    // for alerts.
    override fun refreshData() {
        // Bind progress bar visibility changes.
        disposables.addAll(
                agendaDayViewModel.visibility.applyCommonSchedulers()
                        .subscribe(Consumer(progress_bar::setPresent)),
                agendaDayViewModel.alerts.applyCommonSchedulers()
                        .subscribe(Consumer { showAlert(it) }))
    }

    private class SessionDateDecorationCallback(
            private val items: List<SessionListAdapter.SessionListItem>
    ) : StickyHeaderDecoration.SectionCallback {
        /**
         * A header is forced at the first session of each start time. For sessions at 9:00, 9:00
         * and 10:00, positions 0 and 2 are forced. A non-session neighbour counts as an empty
         * time, and out-of-range positions return false.
         */
        override fun shouldForceHeader(position: Int) =
                position < items.size && position >= 0
                        && items[position] is SessionListAdapter.SessionListItem.Session
                        && (position == 0 || (items[position] as SessionListAdapter.SessionListItem.Session)
                        .userSessionData.session.startTime
                        != ((items[position - 1] as? SessionListAdapter.SessionListItem.Session)
                        ?.userSessionData?.session?.startTime ?: ""))

        override fun getHeaderText(position: Int): CharSequence {
            // Out-of-range or non-session positions get an empty header.
            if (position >= items.size || position < 0
                    || items[position] !is SessionListAdapter.SessionListItem.Session) {
                return ""
            }
            return (items[position] as SessionListAdapter.SessionListItem.Session)
                    .userSessionData.session.startTime
        }
    }

    // -- SessionViewHolder.OnSessionClickListener overrides.

    override fun onSessionSelected(sessionId: String, sessionName: String) {
        // The session name is passed on as the analytics label.
        agendaDayViewModel.selectSession(sessionId, sessionName)
    }

    // -- Private
    private fun updateAgendaList(list: List<SessionListAdapter.SessionListItem>) {
        listAdapter.submitList(list)
        // Need to recreate the header callback since create it over a static list.
        sessions.apply {
            (itemDecorationCount - 1 downTo 0).forEach { index ->
                if (getItemDecorationAt(index) is StickyHeaderDecoration) {
                    // Removal walks from the highest index down, so deleting one decoration never
                    // shifts the indices still to be checked.
                    removeItemDecorationAt(index)
                }
            }
            // This leaves exactly one sticky header decoration, built over the list just
            // submitted.
            addItemDecoration(StickyHeaderDecoration(true, createHeaderCallback(list)))
        }
    }

    private fun createHeaderCallback(items: List<SessionListAdapter.SessionListItem>): StickyHeaderDecoration.SectionCallback {
        return SessionDateDecorationCallback(items)
    }

    private fun showConflictDialog(alertData: ScheduleConflictAlertData) {
        val conflictDialog = ScheduleConflictDialogFragment.newInstance(alertData).apply {
            // The dialog is attached to the child fragment manager under the tag "conflict".
            show(this@SessionDateFragment.childFragmentManager, "conflict")
        }
        // The result subscription is kept in disposables along with the fragment's other streams.
        disposables.add(conflictDialog.result.subscribe(this::runConflictAction))
    }

    private fun runConflictAction(conflictAction: Pair<Boolean, () -> Unit>) {
        // The action runs only when the dialog result's flag is true; otherwise nothing happens.
        if (conflictAction.first) {
            conflictAction.second()
        }
    }
}
