package com.google.cloud.next.agenda.viewmodel

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AlertAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.schedule.adapter.AgendaListAdapter
import com.google.cloud.next.ui.schedule.data.AgendaDay
import com.google.cloud.next.schedule.ScheduleConflictAlertData

/**
 * Backs one agenda day list, with its filtering, selection and scroll events.
 */
interface AgendaDayViewModel : AlertAwareViewModel {
    fun loadAgendaDay(data: AgendaDay)
    /**
     * The fragment passes the session name as analyticsLabel.
     */
    fun selectSession(sessionId: String, analyticsLabel: String)
    fun filterSessions(searchText: String?)
    fun refresh()
    val agendaItems: LiveData<List<AgendaListAdapter.AgendaListItem>>
    fun getCurrentSessionPosition(): Int
    /**
     * A string resource id, or null when there is no empty state to show.
     */
    val emptyStateMessage: LiveData<Int?>
    val conflictAlerts: SingleEventLiveData<ScheduleConflictAlertData>
    val selectedSessionId: SingleEventLiveData<String>
    val scrollPosition: SingleEventLiveData<Int>
}
