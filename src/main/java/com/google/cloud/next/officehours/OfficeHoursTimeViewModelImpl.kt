/*
 * Runs the office-hours timeslot screen: it lists event dates, loads timeslots for the chosen
 * track and date, groups them by building, and books a slot. Track and date arrive through
 * onActionRequested and selectTimeSlot into two BehaviorSubjects, and their combined latest values
 * drive a fetch whose results are grouped by buildTimeSlotItems and posted to timeSlots.
 * submitBooking and replaceSession both send a reservation and pass the outcome to
 * handleAddResult, which shows a snackbar, a conflict dialog or an error. The header text follows
 * the user's leader flag, and the pending flag is exposed as isConflictWarningVisible.
 */
package com.google.cloud.next.officehours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.result.CannotReserveMeetingsError
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.BookingResult
import com.google.cloud.next.sessions.OfficeHoursReservation
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.DisplaySnackbar
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OfficeHoursListItem
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OfficeHoursListItem.Building
import com.google.cloud.next.adapter.OfficeHoursTimeslotsAdapter.OfficeHoursListItem.Timeslot
import com.google.cloud.next.model.OfficeHourData
import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.mapIterable
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Date
import javax.inject.Inject

/**
 * Screen state for picking an office-hours timeslot. Timeslots are loaded only once both a track
 * and a date have been chosen.
 */
class OfficeHoursTimeViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    val scheduleRepository: SessionApi,
    private val eventRepository: EventRepository,
    private val userRepository: UserRepository,
    private val analyticsManager: AnalyticsTracker
) : BaseViewModel(),
    OfficeHoursTimeViewModel {

    /**
     * menuIcon and titleResource are only set at construction. They are exposed read-only as menu
     * and title.
     */
    private val menuIcon: MutableLiveData<Int> = MutableLiveData(R.menu.empty)

    private val titleResource: MutableLiveData<Int> =
        MutableLiveData(R.string.officeHours_selectTime_title)

    /**
     * Start times of the event's dates, in the order the repository returns them.
     */
    override val availableDates = MutableLiveData<List<Date>>()

    /**
     * Written only by selectTimeSlot. It holds the index the view passed, even when that index
     * came with a null date.
     */
    override val selectedDateIndex = MutableLiveData<Int>()

    private val headerText = MutableLiveData<Int>()
    private val timeSlots = MutableLiveData<List<OfficeHoursListItem>>()

    /**
     * True when any listed timeslot is pending. It starts false before any list arrives and is
     * exposed as isConflictWarningVisible.
     */
    private val loading = MutableLiveData(false)

    /**
     * The conflict dialog and the meeting-limit dialog both go out here, one per booking result
     * that needs a dialog.
     */
    private val alertEvent = SingleEventLiveData<ScheduleConflictAlertData>()

    /**
     * Carries the id of an office hour that was just booked. The view reads it as sessionId.
     */
    private val scrollToSessionEvent = SingleEventLiveData<String>()

    /**
     * Keeps the latest track so the combined stream gets it even when it subscribes after the
     * choice was made.
     */
    private val selectedTrackSubject: BehaviorSubject<OfficeHoursTrackData> = BehaviorSubject.create()
    /**
     * distinctUntilChanged stops a repeated selection of the same track from starting a new fetch.
     */
    private val selectedTrack = selectedTrackSubject
        .toFlowableLatest()
        .distinctUntilChanged()

    /**
     * Keeps the latest date. handleAddResult also reads its value directly for analytics.
     */
    private val selectedDateSubject: BehaviorSubject<Date> = BehaviorSubject.create()
    /**
     * distinctUntilChanged stops a repeated selection of the same date from starting a new fetch.
     */
    private val selectedDate: Flowable<Date> = selectedDateSubject
        .toFlowableLatest()
        .distinctUntilChanged()

    init {
        // A successful result with a null value leaves availableDates unset. A failure shows the
        // error dialog instead.
        eventRepository.fetchCurrentEventDates(true)
            .applyCommonSchedulers()
            .subscribe { result ->
                when (result) {
                    is Success -> result.value?.let { dates ->
                        availableDates.value = dates.map { it.start }
                    }
                    is Failure -> {
                        showAlert(DisplayDialog.showError())
                    }
                }
            }
            .addTo(disposables)

        // combineLatest emits nothing until both subjects have a value. After that, each change to
        // either one starts a new fetch for that date and track. switchMap keeps only the results
        // of the latest fetch.
        val officeHoursByTrackDate = Flowables
            .combineLatest(
                selectedDate
                    .observeOn(Schedulers.io()),
                selectedTrack
                    .observeOn(Schedulers.io())
            ) { date, track ->
                scheduleRepository.fetchOfficeHoursSessionsForDay(
                    date = date,
                    track = track.value
                )
                    .observeOn(Schedulers.io())
                    .getSuccessfulNonNullValue()
            }.switchMap { it }

        // toListItem turns each fetched entry into an OfficeHourData, and then the whole list is
        // grouped into buildings.
        val timeSlotItems = officeHoursByTrackDate
            .mapIterable { it.toListItem() }
            .map(::buildTimeSlotItems)

        // Runs once per fetched result, so the pending flag and the list are replaced together
        // after every track or date change.
        timeSlotItems
            .applyIOSchedulers()
            .subscribe { listItems ->
                // True when any listed timeslot is still pending
                val displayFacilitator = listItems
                    .filterIsInstance(OfficeHoursListItem.Building::class.java)
                    .flatMap { it.timeslots }
                    .filterIsInstance(OfficeHoursListItem.Timeslot::class.java)
                    .any { it.data.status == ScheduleStatus.Pending }

                // postValue is used because this runs off the main thread. The pending flag is
                // posted before the list it was derived from.
                loading.postValue(displayFacilitator)
                timeSlots.postValue(listItems)
            }
            .addTo(disposables)

        // Only an authenticated user marked as leader gets the leaders' description. Every other
        // auth state, including signed out, gets the standard text.
        userRepository.userAuthStateFlowable
            .map { ((it as? AuthState.Authenticated)?.user?.isLeader ?: false) }
            .map {
                if (it) {
                    R.string.officeHours_selectTime_description_leadersCircle
                } else {
                    R.string.officeHours_selectTime_description
                }
            }
            .distinctUntilChanged()
            .applyIOSchedulers()
            .subscribe { headerText.postValue(it) }.addTo(disposables)
    }

    /**
     * The view observes this to scroll to the session that was just booked.
     */
    override val sessionId: SingleEventLiveData<String> get() = scrollToSessionEvent

    override val viewModel: AlertViewModel get() = asyncDataRequesterController

    override val menu: LiveData<Int> get() = menuIcon

    override val title: LiveData<Int> get() = titleResource

    override val headerResId: LiveData<Int> get() = headerText

    override val timeSlotItems: LiveData<List<OfficeHoursListItem>> get() = timeSlots

    override val conflictState: SingleEventLiveData<ScheduleConflictAlertData> get() = alertEvent

    override val isConflictWarningVisible: LiveData<Boolean> get() = loading

    override fun onActionRequested(track: OfficeHoursTrackData?) {
        // A null track is ignored, so the previous selection stays active.
        track?.run(selectedTrackSubject::onNext)
    }

    override fun selectTimeSlot(date: Date?, index: Int) {
        // The index is updated even when date is null. In that case no new date is pushed and the
        // timeslots stay as they were.
        selectedDateIndex.value = index
        date?.run(selectedDateSubject::onNext)
    }

    /**
     * Each call starts its own request, and the result goes to handleAddResult. Alerts are reset
     * first so that result starts from no open alert.
     */
    override fun submitBooking(officeHourData: OfficeHourData, requestDetails: OfficeHoursRequest) {
        resetAlerts()

        scheduleRepository.addSessionToSchedule(
            OfficeHoursReservation(
                id = officeHourData.id,
                request = requestDetails
            )
        )
            .applyIOSchedulers()
            .subscribe {
                // The result is handled before the loading indicator is hidden.
                handleAddResult(it, requestDetails, officeHourData)
                dismissAlerts()
            }
            .addTo(disposables)
    }

    /**
     * Groups timeslots into one Building per exact location string. The sort key keeps only
     * letters, so "B2", "A3", "A1" sort to "A3", "A1", "B2". The stable sort keeps the original
     * order of "A3" and "A1" because both have the key "A". mutableMapOf preserves insertion
     * order, so buildings appear in that sorted order. Slots within a building keep their sorted
     * order. An empty input gives an empty list.
     */
    private fun buildTimeSlotItems(list: List<OfficeHourData>): List<OfficeHoursListItem> {
        // Keys are exact location strings, so "A1" and "A3" become separate buildings that sit
        // next to each other after the letter-only sort.
        val mutableResult = mutableMapOf<String, List<Timeslot>>()
        val normalizedTimeSlots = list
            .sortedWith(compareBy { it.location.filter(Char::isLetter) })
        for (officeHour in normalizedTimeSlots) {
            val current = officeHour.location
            // A location seen for the first time starts from an empty list. Each slot is appended
            // as a new list.
            val list = mutableResult.getOrElse(current) { listOf<Timeslot>() }
            mutableResult[current] = list + Timeslot(officeHour)
        }

        // getValue cannot miss, because the loop walks the map's own keys.
        return mutableResult.keys.map {
            val timeslots = mutableResult.getValue(it)
            Building(it, timeslots)
        }
    }

    /**
     * Turns one booking result into UI. A success gives a snackbar, a scroll event and analytics,
     * a conflict gives a dialog, and a failure gives an error. The first booking and every
     * replacement end here with the same request and slot.
     */
    private fun handleAddResult(
        result: BookingResult,
        request: OfficeHoursRequest,
        officeHourData: OfficeHourData
    ) {
        when (result) {
            is BookingResult.Success -> {
                showAlert(DisplaySnackbar(MessageResource(R.string.sessions_detail_sessionAddedSnackBar)))
                // Lets the view scroll to the newly booked office hour.
                scrollToSessionEvent.postValue(officeHourData.id)
                // The date is the latest one chosen, read from the subject, and the time is the
                // slot's own start date.
                analyticsManager.trackEvent(
                    AnalyticsTracker.OfficeHourReservedEvent(
                        track = request.track.label,
                        subcategory = request.subcategory.label,
                        productSolutions = request.products,
                        selectedDate = selectedDateSubject.value,
                        timeSlot = officeHourData.startDate
                    )
                )
            }
            is BookingResult.Conflict -> {
                // Confirming the dialog replaces the conflicting sessions. That result comes back
                // through handleAddResult, so a new conflict opens this dialog again.
                alertEvent.postValue(
                    ScheduleConflictAlertData(
                        titleStringRes = R.string.sessions_conflictAlert_title,
                        startTextStringRes = R.string.sessions_conflictAlert_body1,
                        endTextStringRes = R.string.sessions_conflictAlert_officeHours_body2,
                        confirmButtonTitleStringRes = R.string.sessions_conflictAlert_positiveButton,
                        cancelButtonTitleStringRes = R.string.global_cancel,
                        isRiskyChange = false,
                        conflictingSessions = result.conflictingSessions.map { it.session },
                        confirmAction = {
                            // Prefer the delete id, fall back to the session id
                            replaceSession(
                                officeHourData,
                                result.conflictingSessions.map {
                                    // Example: conflicts whose deleteIds are "d1" and " " give the
                                    // ids d1 and the second session's sessionId. Every conflict
                                    // contributes exactly one id.
                                    if (it.deleteId.isNotBlank()) {
                                        it.deleteId
                                    } else {
                                        it.session.sessionId
                                    }
                                },
                                request
                            )
                        },
                        sessionIdToAdd = officeHourData.id
                    )
                )
            }
            is BookingResult.Failure -> {
                // CannotReserveMeetingsError shows a dialog. Any other failure shows the error
                // dialog.
                if (result.error is CannotReserveMeetingsError) {
                    // This dialog has only an OK button, and its confirm action is empty, so no
                    // further request is sent.
                    alertEvent.postValue(
                        ScheduleConflictAlertData(
                            titleStringRes = R.string.officeHours_error_meetingFull,
                            startTextStringRes = R.string.officeHours_error_maxMeetingsBooked,
                            confirmButtonTitleStringRes = R.string.global_ok,
                            isRiskyChange = false,
                            conflictingSessions = listOf(),
                            confirmAction = { },
                            sessionIdToAdd = officeHourData.id
                        )
                    )
                } else {
                    showAlert(DisplayDialog.showError())
                }
            }
        }
    }

    /**
     * Sends the same reservation as submitBooking, but also passes the ids of the sessions to
     * remove. The result is handled exactly like a first booking.
     */
    private fun replaceSession(
        officeHourData: OfficeHourData,
        sessionIds: List<String>,
        request: OfficeHoursRequest
    ) {
        // Resets alerts before the replacement request, just as submitBooking does.
        resetAlerts()

        scheduleRepository
            .replaceSessionInSchedule(
                OfficeHoursReservation(
                    id = officeHourData.id,
                    request = request
                ),
                sessionIds
            )
            .applyIOSchedulers()
            .subscribe {
                handleAddResult(it, request, officeHourData)
                dismissAlerts()
            }
            .addTo(disposables)
    }
}
