/*
 * Declares what the day fragment needs from its view model. This covers state as LiveData (items
 * and login state), user actions as plain methods, and replies as SingleEventLiveData that the
 * fragment turns into scrolls or navigation. setDate must be called before the rest is meaningful;
 * the fragment does this in onCreate.
 */
package com.google.cloud.next.myschedule

import android.content.Intent
import androidx.lifecycle.LiveData
import com.google.cloud.next.data.event.config.TimedEvent
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.schedule.adapter.MyScheduleAdapter
import com.google.cloud.next.schedule.ScheduleDateRange
import java.util.Date

/**
 * Methods applicable to the day view of the Schedule.
 */
interface MyScheduleDayViewModel: AlertAwareViewModel {
    /**
     * The full list for the chosen day; the fragment rebuilds its header decoration from each
     * emission.
     */
    val items: LiveData<List<MyScheduleAdapter.ScheduleItem>>
    val loginState: LiveData<AuthState>

    // user actions
    fun observeOfficeHoursFormRequests(): SingleEventLiveData<Unit>
    fun onLoginClick()
    fun dismissOfficeHoursCard()
    fun refresh()
    fun bookOfficeHours()
    fun selectSession(sessionId: String, sessionName: String)
    fun setDate(date: TimedEvent)

    /**
     * An adapter position, which the fragment scrolls to with its pixel offset.
     */
    val scrollPositionEvents: SingleEventLiveData<Int>
    /**
     * Read on demand by scrollToTop instead of being observed.
     */
    val currentSessionPosition: Int


    /**
     * Session ids to open as session detail.
     */
    val sessionIdEvents: SingleEventLiveData<String>
    fun selectFreeTimeSlot(startDate: Date, endDate: Date)

    // map clicks
    val mapSearchEvents: SingleEventLiveData<String>
    fun searchMap(mapSearchText: String)

    /**
     * Emitted values are passed to the navigator to open a partial-day schedule.
     */
    val partialDayEvents: SingleEventLiveData<ScheduleDateRange.PartialDay>

    /**
     * Each emitted Intent is started through the navigator.
     */
    val signInIntentEvents: SingleEventLiveData<Intent>
}
