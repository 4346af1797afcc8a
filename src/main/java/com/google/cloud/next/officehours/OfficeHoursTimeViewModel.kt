/*
 * Defines the state and actions of the office hours time screen. The screen reads LiveData for the
 * header, dates, selected index, slot items and conflict warning, plus single-event streams for
 * conflicts and a booked session id. It calls back with a track, a chosen date, or a booking.
 */
package com.google.cloud.next.officehours

import androidx.lifecycle.LiveData
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter
import com.google.cloud.next.model.OfficeHourData
import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import java.util.Date

interface OfficeHoursTimeViewModel : AppBarAwareViewModel {
    val conflictState: SingleEventLiveData<ScheduleConflictAlertData>
    val headerResId: LiveData<Int>
    val availableDates: LiveData<List<Date>>
    val selectedDateIndex: LiveData<Int>
    val sessionId: SingleEventLiveData<String>
    val timeSlotItems: LiveData<List<OfficeHoursTimeslotsAdapter.OfficeHoursListItem>>
    val isConflictWarningVisible: LiveData<Boolean>
    fun onActionRequested(action: OfficeHoursTrackData?)
    /**
     * pos is the spinner position of selected, and both come from the same selection.
     */
    fun selectTimeSlot(selected: Date?, pos: Int)
    fun submitBooking(timeSlotData: OfficeHourData, requestPayload: OfficeHoursRequest)
}
