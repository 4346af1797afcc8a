/*
 * Loads the current event's session dates and turns them into one agenda tab per date, posting the
 * tab list and the initially selected tab through mutableTabContentData and mutableSelectedTab.
 * The subscription starts in the constructor and is added to disposables. A failed load shows an
 * error dialog instead of tabs. Tab selection goes to the base class and, for agenda tabs, is
 * logged to analytics with the tab's date.
 */
package com.google.cloud.next.tabs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.ContentType
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SearchableAppBarAwareViewModel
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.appbar.TypedContent
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.screens.Tab
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.currentLocalDate
import com.google.cloud.next.util.toZonedDateTime
import com.google.cloud.next.util.toDateAtStartOfDay
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * General Sessions View-Model which controls the Sessions screen. It shows one tab per event day
 * and selects today's tab, or else the day that is shown by default.
 */
class SessionsViewModel @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    sessionRepository: SessionRepository,
    private val analyticsManager: AnalyticsTracker
) : TabsViewModel(), SearchableAppBarAwareViewModel, TypedContent {

    override val screenType: Tab get() = Tab.SESSIONS

    /**
     * Menu and title start from fixed resources and are not changed in this class; only read-only
     * views are exposed.
     */
    private val menuLiveData = MutableLiveData<Int>(R.menu.menu_session_list)
    override val menu: LiveData<Int> get() = menuLiveData

    private val titleLiveData = MutableLiveData<Int>(R.string.sessions_title)
    override val title: LiveData<Int> get() = titleLiveData

    /**
     * distinctUntilChanged drops a result equal to the previous one, so the same tabs are not
     * rebuilt and reselected.
     */
    init {
        sessionRepository.fetchCurrentEventSessionDates()
            .distinctUntilChanged()
            .applyIOSchedulers()
            .subscribe {
                when (it) {
                    is Success -> {
                        // A Success with a null value is skipped, so no tabs are posted and no tab
                        // is selected.
                        it.value?.run {
                            mutableTabContentData.postValue(
                                TabContentData(map {
                                    // Both arguments use the start of the range's first day, so
                                    // the analytics date and the fragment's day match.
                                    StandardTabData(NextAgendaTab(it.start.toDateAtStartOfDay(), ScheduleDateRange.FullDay(it.start.toDateAtStartOfDay())))
                                })
                            )
                            // Prefer the tab for today; otherwise fall back to the day shown by default.
                            var selectedTabIndex = this
                                .asSequence()
                                .map { it.start.toZonedDateTime().toLocalDate() }
                                .indexOfFirst { it.isEqual(currentLocalDate) }
                            // Example: with dates Mon, Tue and Wed and today Tue, index 1 is
                            // chosen. If today is absent, the first showByDefault entry is chosen,
                            // and if there is none the index stays -1.
                            if (selectedTabIndex == -1) selectedTabIndex = asSequence().indexOfFirst { it.showByDefault }
                            // The index matches the posted tabs because both come from the same
                            // list in the same order.
                            mutableSelectedTab.postValue(SelectedTab(selectedTabIndex, true))
                        }
                    }
                    is Failure -> { showAlert(DisplayDialog.showError()) }
                }
            }
            .addTo(disposables)
    }

    override fun selectTab(position: Int, name: String, fromUserInteraction: Boolean) {
        // fromUserInteraction is ignored, and the base class always receives false.
        super.selectTab(position, name, false)

        (mutableTabContentData.value as TabContentData?)?.tabData?.getOrNull(position)?.contentType?.let {
            // Only NextAgendaTab selections are tracked, using the tab's date property.
            when (it) {
                is NextAgendaTab -> analyticsManager.trackEvent(AnalyticsTracker.SessionDateGroupingClickedEvent(it.date))
                else -> {}
            }
        }
    }

    override val contentType: ContentType get() = ContentType.SESSIONS

    override val viewModel: AlertViewModel get() = asyncDataRequesterController
}
