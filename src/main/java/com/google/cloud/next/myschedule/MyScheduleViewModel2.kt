/*
 * Builds the My Schedule screen's day tabs from the user's event dates and decides whether those
 * tabs are shown. At construction it subscribes to two reactive sources. The dated event list
 * becomes one tab per event plus a starting selection. The session check-in flags of the current
 * event and its wave together set tab visibility. Results go into LiveData inherited from
 * TabsViewModel, and both subscriptions are kept in the inherited disposables.
 */
package com.google.cloud.next.myschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SessionDateGroupingClickedEvent
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.event.EventData
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.MyScheduleDayTabData
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.tabs.MyScheduleTab
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.currentLocalDate
import com.google.cloud.next.util.toZonedDateTime
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toDateString
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The repositories are used only in init, so they are plain constructor parameters; the alert
 * model and tracker are kept as properties for later calls.
 */
class MyScheduleViewModel2 @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    scheduleRepository: SessionApi,
    eventRepository: EventRepository,
    private val analyticsManager: AnalyticsTracker
) : TabsViewModel() {

    /**
     * Fixed menu and title resource ids; nothing in this class changes them after construction.
     */
    private val menuLiveData = MutableLiveData(R.menu.my_schedule)
    private val titleLiveData = MutableLiveData(R.string.schedule_title)

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    override val menu: LiveData<Int>
        get() = menuLiveData

    init {
        // distinctUntilChanged drops a result equal to the previous one, so an unchanged repeat
        // neither rebuilds the tabs nor resets the selection.
        scheduleRepository.fetchUserEventDates()
                .distinctUntilChanged()
                .applyIOSchedulers()
                .subscribe(
                        { result ->
                            when (result) {
                                is Success -> {
                                    val timedEvents = result.value
                                    // A Success holding null posts nothing, so earlier tabs and
                                    // selection stay as they were.
                                    if (timedEvents != null) {
                                        // Tabs follow list order, labelled by each start date, so
                                        // a tab's position equals its event's index in
                                        // timedEvents.
                                        mutableTabContentData.postValue(TabContentData(
                                            tabData = timedEvents.map {
                                                StandardTabData(MyScheduleTab(MyScheduleDayTabData(
                                                        it.start.toDateString(),
                                                        it
                                                )))
                                            }
                                        ))

                                        // Picks the first day strictly after today: with events on
                                        // the 3rd, 4th and 5th and today the 4th, index 2 is
                                        // chosen; if no day is later, indexOfFirst gives -1.
                                        mutableSelectedTab.postValue(SelectedTab(
                                                timedEvents.asSequence()
                                                        .map { it.start.toZonedDateTime().toLocalDate() }
                                                        .indexOfFirst {
                                                            it.isAfter(currentLocalDate)
                                                        },
                                                true))
                                    }
                                }
                                is Failure -> {
                                    // A failure leaves any existing tabs in place and only shows
                                    // an error dialog.
                                    showAlert(DisplayDialog.showError())
                                }
                            }
                        }
                )
                .addTo(disposables)

        // combineLatest emits nothing until both sources have a value, then emits on each change
        // of either; tabs are visible only if both flags are true, so true and false give false.
        Flowable
                .combineLatest(
                        eventRepository.fetchCurrentEvent()
                                .getSuccessfulNonNullValue()
                                .map(OpenStateFilter)
                                .distinctUntilChanged()
                                .observeOn(Schedulers.io()),
                        eventRepository.fetchCurrentEventWave()
                                .getSuccessfulNonNullValue()
                                .map(SessionCheckInFilter)
                                .distinctUntilChanged()
                                .observeOn(Schedulers.io()),
                        BiFunction<Boolean, Boolean, Boolean> { eventBadgeInEnabled, waveBadgeInEnabled ->
                            eventBadgeInEnabled && waveBadgeInEnabled
                        }
                )
                .applyIOSchedulers()
                .subscribe(
                        { visible ->
                            mutableTabsVisible.postValue(visible)
                        }
                )
                .addTo(disposables)
    }

    override val title: LiveData<Int>
        get() = titleLiveData

    /**
     * The base class runs first; getOrNull yields null when no content is posted or the position
     * is out of range, and then nothing is tracked, as for any tab that is not a MyScheduleTab.
     */
    override fun selectTab(tabPosition: Int, name: String, fromUser: Boolean) {
        super.selectTab(tabPosition, name, fromUser)
        val tabData = mutableTabContentData.value?.tabData
        val tab = tabData?.getOrNull(tabPosition)?.contentType
        if (tab is MyScheduleTab) {
            analyticsManager.trackEvent(SessionDateGroupingClickedEvent(tab.data.date.start))
        }
    }

    /**
     * Each filter reduces its source to its sessionCheckInEnabled flag, the input to the
     * visibility check above.
     */
    private object OpenStateFilter : Function<EventData, Boolean> {
        override fun apply(it: EventData) = it.sessionCheckInEnabled
    }

    private object SessionCheckInFilter : Function<Wave, Boolean> {
        override fun apply(it: Wave) = it.sessionCheckInEnabled
    }


}
