/*
 * Backs a schedule screen for one event day: setDate picks a day, starts a reactive load of that
 * day's sessions, and turns each emission into a list of ScheduleItem rows that the view observes
 * through items. The list is built from sorted sessions, free-time slots for gaps over 50 minutes,
 * time headers from grouping, and an office-hours card at the top. The card's visibility comes
 * from a combined stream of auth state, office-hours sessions, a dismissal preference and the
 * event config. Each day's load lives in daySubscription, so choosing another day replaces the
 * previous stream, while the visibility, event-id and auth subscriptions live for the whole view
 * model. User actions go out as one-shot events on SingleEventLiveData fields, and refresh emits
 * the row of the session in progress once after it has been found.
 */
package com.google.cloud.next.myschedule

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.data.event.config.EventDayData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.PartialEventDayData
import com.google.cloud.next.data.event.config.TimedEvent
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.schedule.adapter.MyScheduleAdapter.ScheduleItem
import com.google.cloud.next.schedule.OfficeHourImage
import com.google.cloud.next.schedule.ScheduleDateRange.PartialDay
import com.google.cloud.next.schedule.SessionDetailData
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.*
import io.reactivex.Flowable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Function4
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.threeten.bp.temporal.ChronoUnit
import java.util.Date
import javax.inject.Inject

/**
 * Implements MyScheduleDayViewModel over injected repositories; the init block starts only the
 * long-lived subscriptions, and items gets no value until setDate starts a day load.
 */
class MyScheduleViewModel @Inject constructor(
        asyncDataRequesterController: AlertViewModel,
        private val scheduleRepository: SessionApi,
        private val userRepository: UserRepository,
        eventRepository: EventRepository,
        private val signInIntent: Intent,
        private val networkManager: WifiConnector,
        private val preferencesManager: UserPreferences,
        private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), MyScheduleDayViewModel {
    /**
     * The viewModel override below returns this same instance rather than a new one.
     */
    private val asyncDataRequester: AlertViewModel = asyncDataRequesterController
    override val viewModel: AlertViewModel
        get() = asyncDataRequester
    /**
     * Set by setDate and read by insertFreeTimeBlocks and assembleListItems; reading it before the
     * first setDate would throw, but both readers run only inside a load that setDate starts.
     */
    lateinit var scheduleDay: TimedEvent
    /**
     * Holds only the current day's schedule subscription: set() disposes the previous one, so a
     * late emission from an earlier day can no longer overwrite items. Being added to disposables
     * in init, it also ends with them.
     */
    private val daySubscription = SerialDisposable()
    /**
     * resetAlerts() runs before loading so the previous day's state does not carry over. Types
     * other than these two load nothing.
     */
    override fun setDate(scheduleDay: TimedEvent) {
        this.scheduleDay = scheduleDay
        resetAlerts()
        // PartialEventDayData is checked first, so a value matching both branches loads through
        // loadUserSchedule, without free-time slots or a scroll target.
        when (scheduleDay) {
            is PartialEventDayData -> loadUserSchedule(scheduleDay)
            is EventDayData -> loadEventSchedule(scheduleDay)
        }
    }

    @Volatile private var pendingInitialScroll = false
    private val scheduleItems = MutableLiveData<List<ScheduleItem>>()
    private val initialScrollIndex = SingleEventLiveData<Int>()
    private val userState: MutableLiveData<AuthState> = MutableLiveData()
    private val selectedSessionId = SingleEventLiveData<String>()
    private val navigationEvents = SingleEventLiveData<Unit>()
    private val mapSearchText = SingleEventLiveData<String>()
    private val officeHoursRequests = SingleEventLiveData<PartialDay>()
    private val signInRequests = SingleEventLiveData<Intent>()
    /**
     * BehaviorSubject keeps the latest value for later subscribers; the day loads combine with it
     * through combineLatest, which waits for a first value, so no schedule is shown before the
     * visibility pipeline in init has emitted once.
     */
    private var canReserveSubject: BehaviorSubject<Boolean> =
            BehaviorSubject.create<Boolean>()
    private var officeHoursVisibility: Flowable<Boolean> =
            canReserveSubject.toFlowableLatest()
    /**
     * Fed with the current event's slug in init; day loads pass it on to build the office-hours
     * card image, and, like the visibility subject, it must emit before any schedule appears.
     */
    private var currentEventIdSubject: BehaviorSubject<String> =
            BehaviorSubject.create<String>()
    private var currentEventId: Flowable<String> = currentEventIdSubject.toFlowableLatest()

    init {
        // True only when the user may reserve both meetings and sessions and is registered;
        // distinctUntilChanged keeps repeated auth emissions with the same answer from recomputing
        // visibility.
        val canReserveMeetingsAndSessions =
                userRepository.userAuthStateFlowable
                        .map {
                            it.canReserveMeetings && it.canReserveSessions &&
                                    it.isRegistered
                        }
                        .distinctUntilChanged()
                        .observeOn(Schedulers.io())

        val expertSessions =
                scheduleRepository.fetchOfficeHoursSessions().getSuccessfulNonNullValue()
                        .distinctUntilChanged()
                        .observeOn(Schedulers.io())

        val userDismissedCard =
                preferencesManager
                        .hasDismissedOfficeHoursCard
                        .observeOn(Schedulers.io())

        val showOfficeHours =
                eventRepository.fetchCurrentEvent().getSuccessfulNonNullValue()
                        .map { it.officeHoursEnabled }
                        .distinctUntilChanged()
                        .observeOn(Schedulers.io())
        // combineLatest emits once all four sources have produced a value, then again on any
        // change; the combiner reduces the office-hours session list to two flags.
        val visibilityResultFlowable =
                Flowable.combineLatest(
                        canReserveMeetingsAndSessions,
                        expertSessions,
                        userDismissedCard,
                        showOfficeHours,
                        Function4
                        { canReserveMeetingsAndSessions,
                          expertSessions,
                          hasDismissedOfficeHours,
                          officeHoursEnabled ->
                            val userHasOfficeHoursSessions =
                                    expertSessions.any { it.status is ScheduleStatus.Scheduled }
                            // Scheduled is matched by type and Unknown by equality; an empty list
                            // gives false for both flags, and a false expertSessionsOpen hides the
                            // card.
                            val expertSessionsOpen =
                                    expertSessions.any { it.status == ScheduleStatus.Unknown }
                            OfficeHoursVisibilityResult(
                                    canReserveMeetingsAndSessions,
                                    userHasOfficeHoursSessions,
                                    expertSessionsOpen,
                                    hasDismissedOfficeHours,
                                    officeHoursEnabled)
                        })
                        .applyIOSchedulers()
        // The card shows only when all five conditions hold: for example, a registered user with
        // reservation rights, no Scheduled office-hours session, at least one Unknown one, no
        // dismissal and office hours enabled. Flipping any one of them sends false.
        val visibilitySubscription = visibilityResultFlowable.subscribe { visibilityResult ->
            canReserveSubject.onNext(
                    visibilityResult.canReserveMeetingsAndSessions && !visibilityResult.userHasOfficeHoursSessions &&
                            visibilityResult.expertSessionsOpen && !visibilityResult.userDismissedCard &&
                            visibilityResult.showOfficeHours)
        }

        visibilitySubscription.addTo(disposables)
        // Only changes of the slug reach currentEventIdSubject, so a refreshed event with the same
        // slug does not rebuild the day list.
        val eventIdSubscription = eventRepository.fetchCurrentEvent().getSuccessfulNonNullValue()
                .map { it.slug }
                .distinctUntilChanged()
                .applyIOSchedulers()
                .subscribe { eventId -> currentEventIdSubject.onNext(eventId) }
        eventIdSubscription.addTo(disposables)
        // Pushes every auth state into userState, which loginState exposes; LiveData.setValue must
        // be called on the main thread, so this relies on applyCommonSchedulers observing there.
        val authStateSubscription = userRepository
                .userAuthStateFlowable
                .applyCommonSchedulers()
                .subscribe { authenticationState ->
                    userState.setValue(authenticationState)
                }
        authStateSubscription.addTo(disposables)
        daySubscription.addTo(disposables)
    }

    override val sessionIdEvents: SingleEventLiveData<String>
        get() = selectedSessionId
    override fun observeOfficeHoursFormRequests(): SingleEventLiveData<Unit> = navigationEvents
    override val mapSearchEvents: SingleEventLiveData<String>
        get() = mapSearchText
    override val items: LiveData<List<ScheduleItem>>
        get() = scheduleItems

    /**
     * The sign-in intent is emitted only when logOutIfNetworkConnected returns true.
     */
    override fun onLoginClick() {
        if (logOutIfNetworkConnected(networkManager, userRepository)) {
            signInRequests.setValue(signInIntent)
        }
    }

    override fun dismissOfficeHoursCard() {
        // Only writes the preference; the card goes away through the visibility pipeline in init
        // once hasDismissedOfficeHoursCard reports the change, not here.
        preferencesManager.saveHasDismissedOfficeHoursCard(true)
    }

    override fun refresh() {
        // assembleListItems raises pendingInitialScroll when it first finds a session in progress;
        // clearing it after one emission keeps later refreshes from scrolling the list again.
        if (pendingInitialScroll) {
            initialScrollIndex.setValue(currentSessionPosition)
            pendingInitialScroll = false
        }
    }

    /**
     * -1 means no list has been assembled yet; assembleListItems turns it into 0 or the row of the
     * session in progress, and nothing sets it back to -1.
     */
    @Volatile
    private var initialScrollPosition = -1

    override fun bookOfficeHours() {
        // Observers receive this through observeOfficeHoursFormRequests, which returns this same
        // field.
        navigationEvents.sendNull()
    }

    /**
     * Reads initialScrollPosition, so it is -1 until the first list is assembled, and afterwards
     * the in-progress row or 0.
     */
    override val currentSessionPosition: Int
        get() = initialScrollPosition

    override val loginState: LiveData<AuthState>
        get() = userState

    override val partialDayEvents: SingleEventLiveData<PartialDay>
        get() = officeHoursRequests

    override fun searchMap(mapSearchText: String) {
        this.mapSearchText.setValue(mapSearchText)
    }

    override val scrollPositionEvents: SingleEventLiveData<Int>
        get() = initialScrollIndex

    override val signInIntentEvents: SingleEventLiveData<Intent>
        get() = signInRequests

    /**
     * Groups rows under a time key, keeping first-seen key order through LinkedHashMap, so sorted
     * input gives chronological groups. Sessions are keyed by their startTime string and EmptySlot
     * by its formatted start. Rows with an equal key join one group even when they are not
     * adjacent, and every other row type, including headers, is dropped.
     */
    private fun groupByEvent(
            list: List<ScheduleItem>
    ): Map<String, List<ScheduleItem>> {
        val map = LinkedHashMap<String, List<ScheduleItem>>()
        for (item in list) {
            when (item) {
                is ScheduleItem.Session -> {
                    val key = item.sessionData.session.startTime
                    map[key] = (map[key] ?: emptyList()) + item
                }
                is ScheduleItem.SessionIllustrated -> {
                    val key = item.sessionData.session.startTime
                    map[key] = (map[key] ?: emptyList()) + item
                }
                is ScheduleItem.EmptySlot -> {
                    val key = item.startDate.formatTime(false)
                    map[key] = (map[key] ?: emptyList()) + item
                }
                else -> {}
            }
        }
        return map
    }

    /**
     * Insert free time blocks between sessions if the empty span is longer than 50 minutes.
     */
    private fun insertFreeTimeBlocks(
            input: List<ScheduleItem>
    ): List<ScheduleItem> {
        // Both casts require scheduleDay to be an EventDayData; the only call path is
        // loadEventSchedule through buildSessionItems, which setDate picks for that type.
        val timelineStart = (scheduleDay as EventDayData).start
        val timelineEnd = (scheduleDay as EventDayData).end
        // Marks how far the timeline is accounted for; each gap is measured from here to the next
        // session's start.
        var lastCoveredTime = timelineStart.toZonedDateTime()
        // if the timeline start is after today, don't insert free time blocks
        if (timelineStart.toZonedDateTime().toLocalDate()
                        .isAfter(Date().toZonedDateTime().toLocalDate())
        ) {
            return input
        }

        // if the input is already empty, return the free time block for the entire day
        val outputList = mutableListOf<ScheduleItem>()
        if (input.isEmpty()) {
            // timelineStart fills both positions that the gap case below fills with
            // lastCoveredTime and the previous session's end, since no session exists.
            outputList.add(
                    ScheduleItem.EmptySlot(
                            formatTimeRange(timelineStart, timelineEnd),
                            timelineStart,
                            timelineStart,
                            timelineEnd))
            return outputList
        }

        // Walks the sorted sessions; any row that is neither Session nor Header is left out of the
        // result.
        for ((index, item) in input.withIndex()) {
            when (item) {
                is ScheduleItem.Session -> {
                    val sessionStart = item.sessionData.session
                    // A session starting after the day's end is clamped to timelineEnd, so the
                    // measured gap never runs past the timeline.
                    val endTime = if
                            (sessionStart.startDate.toZonedDateTime()
                                            .isAfter(timelineEnd.toZonedDateTime())) {
                        timelineEnd
                    } else sessionStart.startDate
                    // ChronoUnit.MINUTES.between truncates to whole minutes and is negative when
                    // the session starts before lastCoveredTime, as with overlapping sessions, so
                    // no slot is added then.
                    val minutesBetweenDates = ChronoUnit.MINUTES
                            .between(lastCoveredTime, endTime.toZonedDateTime())
                    // The threshold is strictly more than 50 minutes: with lastCoveredTime at
                    // 10:00, a session at 10:50 adds nothing, while one at 10:51 gets a slot
                    // formatted from 10:00 to 10:51.
                    if (minutesBetweenDates > 55 - 5) {
                        // find the previous and next sessions for the free time label
                        val sessionEnd =
                                findPreviousSession(input, index)?.sessionData?.session
                        // findPreviousSession starts at this index but skips the current session
                        // by id, so for the first session it returns null and this falls back to
                        // timelineStart. findNextSession includes this index, so it returns the
                        // current session unless that one allows schedule conflicts.
                        val freeTimeStart = sessionEnd?.endDate ?: timelineStart
                        val nextSession = findNextSession(input, index)?.sessionData?.session
                        val freeTimeEnd = nextSession?.startDate ?: timelineEnd
                        outputList.add(
                                ScheduleItem.EmptySlot(
                                        formatTimeRange(
                                                lastCoveredTime.toDate(),
                                                endTime),
                                        lastCoveredTime.toDate(),
                                        freeTimeStart,
                                        freeTimeEnd))
                    }
                    // The next gap is measured from this session's end; the session row follows
                    // any slot added for the gap before it.
                    lastCoveredTime = sessionStart.endDate.toZonedDateTime()
                    outputList.add(item)
                }
                is ScheduleItem.Header -> {
                    outputList.add(item)
                }
                else -> {
                    // ignore
                }
            }
        }
        // Check for free time remaining before the end of the timeline
        val minutesBetweenDates = ChronoUnit.MINUTES
                .between(lastCoveredTime, timelineEnd.toZonedDateTime())
        // The same 50-minute rule applies to the tail: with the last session ending at 16:00 on a
        // day ending at 17:00, a 60-minute slot from 16:00 to 17:00 is appended.
        if (minutesBetweenDates > 55 - 5) {
            // find the previous session for the free time label
            val prevSession = findPreviousSession(input, null)?.sessionData?.session
            // With a null index, findPreviousSession returns the last session that does not allow
            // conflicts; if there is none, the span starts at timelineStart.
            val endTime = prevSession?.endDate ?: timelineStart
            outputList.add(
                    ScheduleItem.EmptySlot(
                            formatTimeRange(
                                    lastCoveredTime.toDate(),
                                    timelineEnd),
                            lastCoveredTime.toDate(),
                            endTime,
                            timelineEnd))
        }
        return outputList
    }

    /** Sorts sessions by start time and builds the list items without free time blocks. */
    private fun buildExpertItems(
            scheduleData: List<UserSessionData>,
            officeHourVisible: Boolean,
            eventId: String,
            isLeader: Boolean
    ): List<ScheduleItem> {
        val experts: MutableList<ScheduleItem> = scheduleData.asSequence()
                .map { ScheduleItem.Session(it) }
                .sortedWith(SessionStartComparator())
                .toMutableList()
        // filterNotPast = false means this list never marks a session in progress for scrolling.
        return assembleListItems(
                experts,
                eventId,
                filterNotPast = false,
                officeHourVisible = officeHourVisible,
                leaderCircle = isLeader
        )
    }

    /**
     * Gets the last session end before the current item given by the latest index.
     */
    private fun findPreviousSession(
            itemsToCheck: List<ScheduleItem>, latestIndex: Int?
    ): ScheduleItem.Session? {
        // Scans backwards from latestIndex inclusive, or from the last row when it is null,
        // skipping sessions that allow schedule conflicts. With an index, sessions sharing the id
        // of the row at that index are passed over, so the current session is not its own
        // predecessor. If that row is not a Session, the first qualifying session is returned.
        for (itemIndex in (latestIndex ?: (itemsToCheck.lastIndex)) downTo 0) {
            val item = itemsToCheck[itemIndex]
            if (item is ScheduleItem.Session) {
                if (!item.sessionData.session.allowsScheduleConflicts) {
                    if (latestIndex == null) {
                        return item
                    } else {
                        val latestItem =
                                itemsToCheck[latestIndex] as? ScheduleItem.Session
                        if (latestItem?.sessionData?.session?.sessionId !=
                                item.sessionData.session.sessionId) {
                            return item
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Gets the first session starting at or after the item given by [index].
     */
    private fun findNextSession(
            itemsToCheck: List<ScheduleItem>, index: Int
    ): ScheduleItem.Session? {
        // The range starts at index itself, so the row there is returned when it is a session
        // without schedule conflicts; an index past lastIndex gives an empty range and null.
        for (itemIndex in index .. itemsToCheck.lastIndex) {
            val item = itemsToCheck[itemIndex]
            if ((item is ScheduleItem.Session) &&
                    !item.sessionData.session.allowsScheduleConflicts) {
                return item
            }
        }
        return null
    }

    /**
     * Sort sessions, build free time blocks, and others if relevant.
     */
    private fun buildSessionItems(
            scheduleData: List<UserSessionData>,
            officeHourVisible: Boolean,
            eventId: String,
            isLeader: Boolean
    ): List<ScheduleItem> {
        // Sorting comes before insertFreeTimeBlocks, which relies on start order to measure each
        // gap from the previous session's end.
        val sessions = scheduleData.asSequence()
                .map { ScheduleItem.Session(it) }
                .sortedWith(SessionStartComparator())
                .toMutableList()
        val tempward = insertFreeTimeBlocks(sessions).toMutableList()
        // filterNotPast = true enables the in-progress scroll search when the day is today.
        return assembleListItems(
                tempward,
                eventId,
                filterNotPast = true,
                officeHourVisible = officeHourVisible,
                leaderCircle = isLeader
        )
    }

    private fun loadUserSchedule(eventDay: PartialEventDayData) {
        val data = scheduleRepository.fetchUserSchedulesForDay(eventDay.start)
        // Any change to sessions, card visibility, event slug or leader status rebuilds the whole
        // list. Leader status is true only for an Authenticated state whose user is a leader; a
        // null user or any other state gives false, which selects the non-leader card texts.
        val optionsFlowable =
                Flowable.combineLatest(
                        data.getSuccessfulNonNullValue()
                                .distinctUntilChanged()
                                .observeOn(Schedulers.io()),
                        this.officeHoursVisibility.observeOn(Schedulers.io()),
                        this.currentEventId.observeOn(Schedulers.io()),
                        userRepository.userAuthStateFlowable
                                .map { it is AuthState.Authenticated &&
                                        it.user?.isLeader == true }
                                .distinctUntilChanged()
                                .observeOn(Schedulers.io()),
                        Function4 { scheduledSessions: List<UserSessionData>, officeHoursVisibility: Boolean,
                                    currentEventId: String, isLeader: Boolean ->
                            this.buildExpertItems(scheduledSessions, officeHoursVisibility, currentEventId, isLeader)
                        })
        // Each new list first dismisses alerts, then replaces items wholesale.
        val scheduleSubscription = optionsFlowable.applyCommonSchedulers().subscribe { list ->
            dismissAlerts()
            scheduleItems.setValue(list)
        }
        // Replacing the serial disposable cancels the previous day's stream and keeps this one.
        daySubscription.set(scheduleSubscription)
    }

    private fun loadEventSchedule(eventDay: EventDayData) {
        val data = scheduleRepository.fetchUserSchedulesForDay(eventDay.start)
        // Matches loadUserSchedule except for the builder: buildSessionItems adds free-time slots
        // and the in-progress scroll search.
        val optionsFlowable =
                Flowable.combineLatest(
                        data.getSuccessfulNonNullValue()
                                .distinctUntilChanged()
                                .observeOn(Schedulers.io()),
                        this.officeHoursVisibility.observeOn(Schedulers.io()),
                        this.currentEventId.observeOn(Schedulers.io()),
                        userRepository.userAuthStateFlowable
                                .map { it is AuthState.Authenticated &&
                                        it.user?.isLeader == true }
                                .distinctUntilChanged()
                                .observeOn(Schedulers.io()),
                        Function4 { scheduledSessions: List<UserSessionData>, officeHoursVisibility: Boolean,
                                    currentEventId: String, isLeader: Boolean ->
                            this.buildSessionItems(scheduledSessions, officeHoursVisibility, currentEventId, isLeader)
                        })
        val scheduleSubscription = optionsFlowable.applyCommonSchedulers().subscribe { list ->
            dismissAlerts()
            scheduleItems.setValue(list)
        }
        daySubscription.set(scheduleSubscription)
    }

    override fun selectSession(sessionId: String, sessionName: String) {
        selectedSessionId.setValue(sessionId)
        analyticsManager.trackEvent(
                AnalyticsTracker.MyScheduleSessionClickedEvent(sessionId, sessionName))
    }
    override fun selectFreeTimeSlot(startDate: Date, endDate: Date) {
        // The chosen free slot is passed on as a PartialDay through partialDayEvents and logged
        // with the same dates.
        officeHoursRequests.setValue(PartialDay(startDate, endDate, true))
        analyticsManager.trackEvent(AnalyticsTracker.FreeTimeCardClickedEvent(startDate, endDate))
    }

    /**
     * When [filterNotPast] is set and the schedule day is today, sets the session in progress
     * as the default scroll position.
     */
    private fun assembleListItems(
            items: MutableList<ScheduleItem>,
            eventId: String,
            filterNotPast: Boolean,
            officeHourVisible: Boolean,
            leaderCircle: Boolean
    ): List<ScheduleItem> {
        // Sessions with a subtype are swapped in place for SessionIllustrated, which changes the
        // caller's list; indexes are collected first so the list is not modified while
        // forEachIndexed iterates it.
        var illustratedSessionIndexes = mutableListOf<Int>()
        items.forEachIndexed { i, item ->
            if (item is ScheduleItem.Session && item.sessionData.session.subtype != null) {
                illustratedSessionIndexes.add(i)
            }
        }
        illustratedSessionIndexes.forEach {
            val itemToReplace = (items[it] as ScheduleItem.Session)
            items[it] = ScheduleItem.SessionIllustrated(
                    itemToReplace.sessionData,
                    itemToReplace.sessionData.session.subtype)
        }
        val outputList = mutableListOf<ScheduleItem>()
        // The office-hours card goes at index 0, before any header, which shifts every later row
        // by one, including the scroll position found below; leaderCircle picks the image variant
        // and the title and body strings.
        if (officeHourVisible) {
            outputList.add(
                    0,
                    ScheduleItem.OfficeHour(
                            OfficeHourImage.create(
                                    AppConfig.CDN_BASE_URL,
                                    eventId,
                                    leaderCircle
                            ),
                            MessageResource(
                                    if (leaderCircle) R.string.officeHours_ctaCard_title_leadersCircle
                                    else R.string.officeHours_ctaCard_title
                            ),
                            MessageResource(
                                    if (leaderCircle) R.string.officeHours_ctaCard_body_leadersCircle
                                    else R.string.officeHours_ctaCard_body
                            )
                    )
            )
        }
        // Both values are lazy, so the clock and date are read only when the scroll search runs;
        // currentZonedDate then stays fixed for the whole call, so every session is compared
        // against the same instant.
        val currentZonedDate by lazy { Date().toZonedDateTime() }
        val isScheduleDayToday by lazy {
            val currentDate = currentLocalDate
            currentDate.isEqual(scheduleDay.start.toZonedDateTime().toLocalDate())
        }
        val groupedItems = groupByEvent(items)
        var sessionDetailData: SessionDetailData? = null
        // found stops the search after the first session in progress, so with overlapping sessions
        // the earliest row in output order wins.
        var found = false
        // Builds headers and items for the UI
        groupedItems.forEach { (key, table) ->
            outputList.add(ScheduleItem.Header(key))
            table.forEach { item ->
                outputList.add(item)
                if (filterNotPast && isScheduleDayToday && !found) {
                    if (item is ScheduleItem.Session) {
                        sessionDetailData = item.sessionData.session
                    } else if (item is ScheduleItem.SessionIllustrated) {
                        sessionDetailData = item.sessionData.session
                    }
                    // sessionDetailData keeps the last session seen, so only slots before any
                    // session skip to the next row here. A slot after a session repeats that
                    // session's check, which has already failed.
                    if (sessionDetailData == null) return@forEach
                    // The range is half-open: a session from 10:00 to 11:00 matches at 10:00 and
                    // at 10:59 but not at 11:00.
                    if (currentZonedDate.isAfterOrEqual(
                                    sessionDetailData!!.startDate.toZonedDateTime()) &&
                            currentZonedDate.isBefore(sessionDetailData!!.endDate.toZonedDateTime())) {
                        // pendingInitialScroll is raised only while initialScrollPosition is still
                        // -1, which means during the first assembly on this instance. lastIndex is
                        // the row just added, counting the card and headers: card, header, then
                        // the session gives index 2.
                        if (initialScrollPosition == -1) pendingInitialScroll = true
                        initialScrollPosition = outputList.lastIndex
                        found = true
                    }
                }
            }
        }
        // With no session in progress, the first assembly settles on 0; later assemblies keep
        // whatever position is already stored.
        if (initialScrollPosition == -1) {
            initialScrollPosition = 0
        }
        return outputList
    }

    /**
     * Orders by startDate only; equal starts compare as 0 and, because sortedWith is stable, keep
     * their input order.
     */
    private class SessionStartComparator : Comparator<ScheduleItem.Session> {
        override fun compare(
                o1: ScheduleItem.Session,
                o2: ScheduleItem.Session
        ): Int {
            return when {
                o1.sessionData.session.startDate.before(o2.sessionData.session.startDate) ->
                    -1
                o1.sessionData.session.startDate.after(o2.sessionData.session.startDate) ->
                    1
                else -> 0
            }
        }
    }

    /**
     * Carries the five card inputs from the combineLatest combiner to the subscriber in init. That
     * subscriber shows the card only when canReserveMeetingsAndSessions, expertSessionsOpen and
     * showOfficeHours are true and userHasOfficeHoursSessions and userDismissedCard are false.
     */
    data class OfficeHoursVisibilityResult(
            val canReserveMeetingsAndSessions: Boolean,
            val userHasOfficeHoursSessions: Boolean,
            val expertSessionsOpen: Boolean,
            val userDismissedCard: Boolean,
            val showOfficeHours: Boolean
    )

    companion object
}
