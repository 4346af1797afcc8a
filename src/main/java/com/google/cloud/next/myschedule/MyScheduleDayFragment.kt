/*
 * Shows one day of the user's schedule as a list, or else a login prompt or a progress bar,
 * depending on the auth state. A TimedEvent stored in the arguments by newInstance is passed to
 * the day view model in onCreate. The view model then drives the screen through LiveData observed
 * in onViewReady and Rx streams subscribed in refreshData. Clicks from the list's view holders
 * reach the fragment through its listener interfaces and go straight to the view model, which
 * replies with one-off events that become navigator calls or scrolls. Each new item list replaces
 * the sticky time-header decoration with one built over that list.
 */
package com.google.cloud.next.myschedule

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.data.event.config.TimedEvent
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.appbar.BaseFragment
import com.google.cloud.next.appbar.SessionViewHolder
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.base.decoration.StickyHeaderDecoration
import com.google.cloud.next.ui.common.primary.ScrollToTopable
import com.google.cloud.next.schedule.adapter.MyScheduleAdapter
import com.google.cloud.next.schedule.list.ScheduleItemViewHolder.OnItemClickListener
import com.google.cloud.next.schedule.mine.view.OfficeHourViewHolder.OfficeHourListener
import com.google.cloud.next.schedule.mine.view.EmptySlotViewHolder
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.disableChangeAnimations
import com.google.cloud.next.util.formatTime
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.smoothSnapScrollToPosition
import java.util.Date

class MyScheduleDayFragment :
        BaseFragment(),
        ScrollToTopable,
        SessionViewHolder.OnSessionClickListener,
        EmptySlotViewHolder.EmptySlotClickListener,
        OnItemClickListener,
        OfficeHourListener
{

    override val layoutId = R.layout.fragment_my_schedule_day

    // Created in setupRecyclerView, so it must not be touched before onViewCreated has run.
    private lateinit var listAdapter: MyScheduleAdapter
    // Assigned in onCreate, so it is usable from every later lifecycle callback.
    private lateinit var myScheduleDayViewModel: MyScheduleDayViewModel

    // Pixel gap kept above an item scrolled to the top, so its time header stays visible. It is
    // computed once on first use and needs an attached fragment to read resources. For example, a
    // 16px decoration offset plus a 20px subtitle text size gives 36px.
    private val autoScrollPositionOffset by lazy {
        resources.getDimensionPixelSize(R.dimen.spacing_session_list_time_decoration_offset) +
                resources.getDimensionPixelSize(R.dimen.text_size_subtitle1)
    }

    companion object Factory {
        /**
         * This is the only shown place that puts the "date" argument in, and onCreate requires it.
         */
        fun newInstance(date: TimedEvent): MyScheduleDayFragment {
            return MyScheduleDayFragment().apply {
                arguments = bundleOf("date" to date)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The instance is fetched as MyScheduleViewModel and then cast, so it must also implement
        // MyScheduleDayViewModel or the cast throws ClassCastException.
        val vm = ViewModelProviders.of(this, viewModelFactory).get(MyScheduleViewModel::class.java)

        this.myScheduleDayViewModel = vm as MyScheduleDayViewModel

        // The !! throws if the fragment was created without the "date" argument, for example by a
        // constructor call instead of newInstance.
        val date: TimedEvent = requireArguments().getParcelable("date")!!
        myScheduleDayViewModel.setDate(date)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(ViewIds.login).setOnClickListener { myScheduleDayViewModel.onLoginClick() }
        setupRecyclerView()

    }

    /**
     * Sets up the schedule [RecyclerView] with a [LinearLayoutManager], spacing and the list adapter.
     */
    private fun setupRecyclerView() {
        // The lambda lets the adapter ask the view model to reload, and the fragment fills all
        // four listener roles.
        listAdapter = MyScheduleAdapter({ myScheduleDayViewModel.refresh() }, this, this, this, this)
        requireView().findViewById<RecyclerView>(ViewIds.schedule).disableChangeAnimations()

        requireView().findViewById<RecyclerView>(ViewIds.schedule).layoutManager = LinearLayoutManager(context)
        // Insets go only on the left, right and bottom; the top is left to the sticky header
        // decoration added in showItems.
        requireView().findViewById<RecyclerView>(ViewIds.schedule).addItemDecoration(
                SpacingItemDecoration(
                        requireContext(),
                        orientation = RecyclerView.VERTICAL
                ).apply {
                    setInsets(
                            left = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                            right = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                            bottom = resources.getDimensionPixelSize(R.dimen.spacing_normal))
                })
        requireView().findViewById<RecyclerView>(ViewIds.schedule).adapter = listAdapter
    }

    // Each observer hands a one-off view model event to the UI. The navigator calls use ?., so an
    // event that arrives while navigator is null is dropped.
    override fun onViewReady() {
        super.onViewReady()

        // These observers are tied to the view's lifecycle.
        myScheduleDayViewModel.items.observe(viewLifecycleOwner, {
            showItems(it)
        })

        // Scrolls without animation so that item `it` sits autoScrollPositionOffset pixels below
        // the top; a null position throws at !!.
        myScheduleDayViewModel.scrollPositionEvents.observe(viewLifecycleOwner, {
            (requireView().findViewById<RecyclerView>(ViewIds.schedule).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it!!, autoScrollPositionOffset)
        })

        myScheduleDayViewModel.loginState.observe(viewLifecycleOwner, {
            updateLoadingState(it)
        })

        myScheduleDayViewModel.sessionIdEvents.observe(viewLifecycleOwner, {
            navigator?.openSessionDetail(it!!)
        })

        myScheduleDayViewModel.observeOfficeHoursFormRequests().observe(viewLifecycleOwner, {
            navigator?.openOfficeHoursForm()
        })

        myScheduleDayViewModel.mapSearchEvents.observe(viewLifecycleOwner, {
            navigator?.openMapSearch(it)
        })

        myScheduleDayViewModel.partialDayEvents.observe(viewLifecycleOwner, {
            navigator?.openPartialDaySchedule(it!!)
        })

        myScheduleDayViewModel.signInIntentEvents.observe(viewLifecycleOwner, {
            navigator?.startIntent(it!!)
        })
    }

    // Submits the new list and then swaps the header decoration so header lookups index into this
    // same list.
    private fun showItems(getItems: List<MyScheduleAdapter.ScheduleItem>) {
        listAdapter.submitList(getItems)
        // Walks the indices backward so that removing one decoration never shifts the index of one
        // not yet checked.
        for (index in requireView().findViewById<RecyclerView>(ViewIds.schedule).itemDecorationCount - 1 downTo 0) {
            val decor = requireView().findViewById<RecyclerView>(ViewIds.schedule).getItemDecorationAt(index)
            if (decor is StickyHeaderDecoration) {
                requireView().findViewById<RecyclerView>(ViewIds.schedule).removeItemDecorationAt(index)
            }
        }
        // A fresh callback is built for each list, because ScheduleHeaderCallback holds the list
        // it was given.
        requireView().findViewById<RecyclerView>(ViewIds.schedule).addItemDecoration(StickyHeaderDecoration(true, createSectionCallback(getItems)))
    }


    // Reads currentSessionPosition directly and uses the same pixel offset as scrollPositionEvents.
    override fun scrollToTop() {
        (requireView().findViewById<RecyclerView>(ViewIds.schedule)).smoothSnapScrollToPosition(
                myScheduleDayViewModel.currentSessionPosition,
                autoScrollPositionOffset
        )
    }

    // Each call adds two more subscriptions to disposables. Alerts are shown as they arrive, and
    // the visibility stream toggles the progress bar independently of updateLoadingState.
    override fun refreshData() {
        disposables.addAll(
                myScheduleDayViewModel.alerts
                        .applyCommonSchedulers()
                        .subscribe { showAlert(it) },
                myScheduleDayViewModel.visibility
                        .applyCommonSchedulers()
                        .subscribe { requireView().findViewById<ProgressBar>(ViewIds.progress).setPresent(it) })
    }

    // Each AuthState shows exactly one of the list, the login container or the progress bar:
    // Authenticated shows the list, Guest shows the login container, and Unauthenticated shows the
    // progress bar.
    private fun updateLoadingState(authState: AuthState) {
        when (authState) {
            is AuthState.Authenticated -> {
                requireView().findViewById<RecyclerView>(ViewIds.schedule).setPresent(true)
                requireView().findViewById<LinearLayout>(ViewIds.login_container).setPresent(false)
                requireView().findViewById<ProgressBar>(ViewIds.progress).setPresent(false)
            }
            is AuthState.Guest -> {
                requireView().findViewById<RecyclerView>(ViewIds.schedule).setPresent(false)
                requireView().findViewById<LinearLayout>(ViewIds.login_container).setPresent(true)
                requireView().findViewById<ProgressBar>(ViewIds.progress).setPresent(false)
            }
            is AuthState.Unauthenticated -> {
                requireView().findViewById<RecyclerView>(ViewIds.schedule).setPresent(false)
                requireView().findViewById<LinearLayout>(ViewIds.login_container).setPresent(false)
                requireView().findViewById<ProgressBar>(ViewIds.progress).setPresent(true)
            }
        }
    }

    // These listener callbacks only forward to the view model; any outcome returns through the
    // events observed in onViewReady.
    override fun onSessionSelected(sessionId: String, sessionName: String) {
        myScheduleDayViewModel.selectSession(sessionId, sessionName)
    }

    override fun onEmptySlotClicked(startDate: Date, endDate: Date) {
        myScheduleDayViewModel.selectFreeTimeSlot(startDate, endDate)
    }

    override fun onItemClick(mapSearchText: String) {
        myScheduleDayViewModel.searchMap(mapSearchText)

    }

    override fun onBookAppointmentClicked() {
        myScheduleDayViewModel.bookOfficeHours()
    }

    override fun onCloseClicked() {
        myScheduleDayViewModel.dismissOfficeHoursCard()
    }

    // Decides sticky time headers over a fixed snapshot of the adapter list. It groups items by a
    // start-time key: Session and SessionIllustrated use the session's startTime, EmptySlot uses
    // its formatted startDate, and every other item uses an empty key.
    class ScheduleHeaderCallback(
            private val items: List<MyScheduleAdapter.ScheduleItem>
    ) : StickyHeaderDecoration.SectionCallback {

        // A header is drawn where an item's start time differs from the previous item's.
        override fun shouldForceHeader(position: Int): Boolean {
            // An out-of-range position never forces a header, so the decoration may ask about any
            // index.
            if (position >= items.size || position < 0) {
                return false
            }
            val item = items[position]
            return when (item) {
                is MyScheduleAdapter.ScheduleItem.Session,
                is MyScheduleAdapter.ScheduleItem.SessionIllustrated,
                is MyScheduleAdapter.ScheduleItem.EmptySlot,
                is MyScheduleAdapter.ScheduleItem.OfficeHour -> {
                    // The first item gets a header unless it is an OfficeHour.
                    if (position == 0) {
                        item !is MyScheduleAdapter.ScheduleItem.OfficeHour
                    } else {
                        // An OfficeHour gets the empty key here. So an OfficeHour after a Session
                        // at "9:00" forces a header ("" differs from "9:00"), and getHeaderText
                        // then gives "" for it.
                        val secondaryKey = when (item) {
                            is MyScheduleAdapter.ScheduleItem.Session -> item.sessionData.session.startTime
                            is MyScheduleAdapter.ScheduleItem.SessionIllustrated -> item.sessionData.session.startTime
                            is MyScheduleAdapter.ScheduleItem.EmptySlot -> item.startDate.formatTime(false)
                            else -> ""
                        }
                        // This is safe to index because position is at least 1 and less than
                        // items.size at this point.
                        val previousKey = getGroupKeyAt(position - 1)
                        // Example: for keys "9:00", "9:00", "10:00" at positions 0 to 2, headers
                        // are forced at 0 and 2 only.
                        secondaryKey != previousKey
                    }
                }
                else -> false
            }
        }

        /**
         * Returns the same key used for grouping, or "" when the position is out of range or the
         * item has no time.
         */
        override fun getHeaderText(position: Int): CharSequence {
            return if (position >= items.size || position < 0) {
                ""
            } else {
                when (val item = items[position]) {
                    is MyScheduleAdapter.ScheduleItem.Session -> item.sessionData.session.startTime
                    is MyScheduleAdapter.ScheduleItem.SessionIllustrated -> item.sessionData.session.startTime
                    is MyScheduleAdapter.ScheduleItem.EmptySlot -> item.startDate.formatTime(false)
                    else -> ""
                }
            }
        }

        /**
         * Has no bounds check, so callers must pass an index inside items.
         */
        private fun getGroupKeyAt(position: Int): CharSequence {
            return when (val item = items[position]) {
                is MyScheduleAdapter.ScheduleItem.Session -> item.sessionData.session.startTime
                is MyScheduleAdapter.ScheduleItem.SessionIllustrated -> item.sessionData.session.startTime
                is MyScheduleAdapter.ScheduleItem.EmptySlot -> item.startDate.formatTime(false)
                else -> ""
            }
        }

    }

    // Adds nothing beyond the base class's view teardown.
    override fun onDestroyView() {

        super.onDestroyView()
    }


    private fun createSectionCallback(items: List<MyScheduleAdapter.ScheduleItem>): StickyHeaderDecoration.SectionCallback {
        return ScheduleHeaderCallback(items)
    }

}
