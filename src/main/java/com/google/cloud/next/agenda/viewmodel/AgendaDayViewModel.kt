/*
 * Declares what a day's agenda screen needs from its model. Callers pass in a date range to load,
 * search text, session taps and refresh requests. They then observe the resulting list items, an
 * optional empty-state message resource, conflict alerts, the selected session id and scroll
 * targets.
 */
package com.google.cloud.next.agenda.viewmodel

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.schedule.adapter.SessionListAdapter
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.schedule.ScheduleConflictAlertData

interface AgendaDayViewModel : AlertAwareViewModel {
    fun loadAgendaDay(data: ScheduleDateRange)
    fun selectSession(sessionId: String, analyticsLabel: String)
    fun filterSessions(searchText: String)
    fun refresh()
    val agendaItems: LiveData<List<SessionListAdapter.SessionListItem>>
    /**
     * A plain value read when asked for, unlike the observable members around it.
     */
    val currentSessionPosition: Int
    val emptyStateMessage: LiveData<Int?>
    val conflictAlerts: SingleEventLiveData<ScheduleConflictAlertData>
    val selectedSessionId: SingleEventLiveData<String>
    val scrollPosition: SingleEventLiveData<Int>
}
