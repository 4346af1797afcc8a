/*
 * Serves session, office-hours, filter and event-day streams by wrapping source flowables from
 * SessionApi, which are created once at construction. The results are reshaped through small
 * stateless Function and BiFunction objects in the companion. Typed queries pick their source
 * through getSessionsFlowable and then map its Result, and most mappers pass a Failure on
 * unchanged. The init block starts two long-lived subscriptions held in one CompositeDisposable.
 * One rebuilds the event-day list into a BehaviorSubject whenever sessions or event dates change,
 * and the other adds invite-only session filters to the user's selections once the user is
 * authenticated.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.R
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.config.params.OfficeHoursTrack
import com.google.cloud.next.content.UserData
import com.google.cloud.next.contact.Added
import com.google.cloud.next.contact.EntityHolder
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.data.event.config.EventDayData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterGroupData
import com.google.cloud.next.result.ContentCategory
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionRepository.SessionType
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.util.toZonedDateTime
import com.google.cloud.next.util.isAfterOrEqual
import com.google.cloud.next.util.isBeforeOrEqual
import com.google.cloud.next.util.toDateAtStartOfDay
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.filterNotYetRequested
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.ArrayList
import java.util.Date
import javax.inject.Inject
import timber.log.Timber

/**
 * firestoreDatasource and preferencesManager are not stored as fields; they are read only while
 * properties initialise and inside the init block's subscriptions, which capture them.
 */
class SessionRepositoryImpl @Inject constructor(
    firestoreDatasource: SessionApi,
    private val userRepository: UserRepository,
    private val eventRepository: EventRepository,
    preferencesManager: UserPreferences
) : SessionRepository {
    /**
     * Holds both init subscriptions and every invite-only filter request started from the user
     * subscription.
     */
    private val disposables = CompositeDisposable()
    /**
     * Each source Flowable is obtained once here and reused by every method below, so a fetch call
     * on this class does not ask the data source for a new stream.
     */
    private val sessionsFlowable = firestoreDatasource.fetchSessions()
    private val sessionUpdatesFlowable = firestoreDatasource.fetchSessionUpdates()

    private val officeHoursFlowable = firestoreDatasource.fetchOfficeHours()
    /**
     * Raw FilterGroup results are converted to FilterGroupData once here; fetchFilterGroups then
     * runs FilterGroupMapper on top, which adds the subcategory and product groups.
     */
    private val sessionFiltersFlowable = firestoreDatasource.fetchSessionFilters().map(FilterGroupsMapper)
    private val officeHoursTracksFlowable = firestoreDatasource.fetchOfficeHoursTracks()

    /**
     * Backs every SessionType other than SESSION and OFFICE_HOURS. combineLatest emits nothing
     * until both sources have emitted at least once, then again whenever either changes. Example:
     * 3 sessions and 2 office hours give a Success of 5 items, with the sessions first.
     */
    private val allSessionsFlowable: Flowable<Result<List<SessionDetail>>> =
        Flowable.combineLatest(
            sessionsFlowable.observeOn(Schedulers.io()).distinctUntilChanged(),
            officeHoursFlowable
                .filterNotYetRequested()
                .distinctUntilChanged()
                .observeOn(Schedulers.io()),
            BiFunction<Result<List<SessionDetail>>, Result<List<SessionDetail>>, Result<List<SessionDetail>>> { sessions, officeHours ->
                // A failure on either side is passed on; otherwise both lists are joined.
                when {
                    // Sessions are checked first, so when both sides fail the sessions Failure is
                    // the one passed on.
                    sessions is Failure -> sessions
                    officeHours is Failure -> officeHours
                    else -> Success(
                        (sessions as? Success)?.value.orEmpty()
                            .plus((officeHours as? Success)?.value.orEmpty())
                            .toList()
                    )
                }
            }
        ).distinctUntilChanged()

    /**
     * Written only by the init block's combineLatest; as a BehaviorSubject it hands the latest day
     * list to each new subscriber of fetchCurrentEventSessionDates.
     */
    private val _currentEventDatesFlowable: BehaviorSubject<Result<List<EventDayData>>> = BehaviorSubject.create()
    private val currentEventDatesFlowable = _currentEventDatesFlowable.toFlowableLatest().distinctUntilChanged()

    init {
        // Adds a day for every session start date that is missing from the event dates.
        Flowable.combineLatest(
            sessionsFlowable.filterNotYetRequested().distinctUntilChanged().observeOn(Schedulers.io()),
            eventRepository.fetchCurrentEventDates(true).distinctUntilChanged()
                .observeOn(Schedulers.io()),
            BiFunction<Result<List<SessionDetail>>, Result<List<EventDayData>>, Unit> { sessions, days ->
                _currentEventDatesFlowable.onNext(
                    when (sessions) {
                        is Failure -> sessions
                        is Success -> when (days) {
                            is Failure -> days
                            is Success -> {
                                // Event days are keyed by their start stripped to midnight, so a
                                // session at any time on that day finds its day. If two event days
                                // share a date, toMap keeps the later one.
                                val sessionDates: List<EventDayData> = days.value.orEmpty().map {
                                    val key = it.start.toDateAtStartOfDay()

                                    Pair(key, it)
                                }.toMap().toMutableMap().let { dateMap ->
                                    val sessionDetails = sessions.value.orEmpty()

                                    // Example: event days on the 10th and 11th and sessions on the
                                    // 10th and 12th give three days, the 10th and 11th as they
                                    // were plus a new entry for the 12th.
                                    sessionDetails.forEach { session ->
                                        val startDate: Date = session.instance.start_time.toDate()
                                        val startDateStripped = startDate.toDateAtStartOfDay()

                                        // Only dates with no event day get one, so existing days
                                        // keep their own data. Added days start and end at
                                        // midnight and carry showByDefault = false. Sessions
                                        // whose date can't be stripped are skipped.
                                        if (startDateStripped != null && dateMap[startDateStripped] == null) {
                                            dateMap[startDateStripped] =
                                                EventDayData(
                                                    startDateStripped,
                                                    startDateStripped,
                                                    showByDefault = false
                                                )
                                        }
                                    }

                                    // sorted() relies on EventDayData's own comparison, and the
                                    // resulting list replaces the subject's whole previous value.
                                    dateMap.values.sorted().toList()
                                }

                                Success(sessionDates)
                            }
                        }
                    }
                )
            }
        )
            .applyIOSchedulers()
            .subscribe()
            .addTo(disposables)

        // Selects the invite-only session filters that match the signed-in user's autofilter attendee types.
        userRepository.userAuthStateFlowable
            .filter { it is AuthState.Authenticated }
            .map { (it as AuthState.Authenticated).user }
            .applyIOSchedulers()
            .subscribe(object : Consumer<UserData> {
                // Runs on every Authenticated emission, so each one can start a new filter
                // request.
                override fun accept(user: UserData) {
                    // Attendee types from the signed-in user and from the locally stored user data
                    // are joined without removing duplicates, so one value can appear twice in the
                    // request.
                    val availableFilters = user.attendeeTypes.plus(preferencesManager.getUserData()?.attendeeTypes ?: listOf())

                    // A type with no matching attendee gives null here and is dropped, as is any
                    // match whose autofilter is not true.
                    val inviteOnlyFilters = availableFilters.filter { attendeeType ->
                        attendeeType.findMatchingAttendee()?.autofilter == true
                    }

                    // With no matching types, no request is made and the selections are left
                    // alone.
                    if (inviteOnlyFilters.isNotEmpty()) {
                        val inviteOnlyFilterValues = inviteOnlyFilters.map { attendeeType -> attendeeType.value }

                        // Every returned filter's value is added to the user's selected session
                        // filter ids; an error is only logged and adds nothing.
                        firestoreDatasource.fetchInviteOnlySessionFilters(inviteOnlyFilterValues)
                            .applyIOSchedulers()
                            .subscribe({ filters ->
                                filters.forEach { filter ->
                                    userRepository.addSelectedSessionFilterId(filter.value)
                                }
                            }, { Timber.e(it) })
                            .addTo(disposables)
                    }
                }
            })
            .addTo(disposables)
    }

    /**
     * SESSION and OFFICE_HOURS get their single source; any other type gets the combined list, so
     * those callers wait until both sources have emitted.
     */
    private fun getSessionsFlowable(type: SessionType): Flowable<Result<List<SessionDetail>>> {
        return when (type) {
            SessionType.SESSION -> sessionsFlowable
            SessionType.OFFICE_HOURS -> officeHoursFlowable
            else -> allSessionsFlowable
        }
    }

    /**
     * Returns the one shared stream, so no date work is done per call.
     */
    override fun fetchCurrentEventSessionDates(): Flowable<Result<List<EventDayData>>> = currentEventDatesFlowable

    /**
     * Each call maps through FilterGroupMapper again, so the subcategory and product groups are
     * rebuilt for each emission and each subscriber.
     */
    override fun fetchFilterGroups(): Flowable<Result<List<FilterGroupData>>> =
        sessionFiltersFlowable
            .map(FilterGroupMapper)

    /**
     * Flattening includes the added subcategory and product groups, and FilterFlattener drops
     * repeated values, so a filter listed both directly and as a subcategory appears once.
     */
    override fun fetchFilters(): Flowable<Result<List<FilterData>>> =
        fetchFilterGroups()
            .map(FilterFlattener)

    override fun fetchOfficeHoursTracks(): Flowable<Result<List<OfficeHoursTrack>>> =
        officeHoursTracksFlowable

    /**
     * Emits only after both the selected id set and the filter groups have emitted; after that, a
     * change to either rebuilds the checked list.
     */
    override fun fetchSelectedFilters(): Flowable<Result<List<FilterData>>> {
        val selectedFiltersFlowable = userRepository.fetchSelectedSessionFilterIds()
            .observeOn(Schedulers.io())

        val filtersFlowable = fetchFilterGroups().distinctUntilChanged()
            .observeOn(Schedulers.io())

        return Flowable.combineLatest(
            selectedFiltersFlowable,
            filtersFlowable,
            SelectedFilterCombiner
        )
    }

    /**
     * Looks the id up in the source chosen by entityTypes. When no session has that id, the result
     * is a Success holding null rather than a Failure.
     */
    override fun fetchSession(sessionId: String, sessionTimeId: String?, entityTypes: SessionType): Flowable<Result<SessionDetail>> =
        getSessionsFlowable(entityTypes)
            .map(SessionByIdMapper(sessionId))

    /**
     * Searches regular sessions only, not office hours, matching each instance's time_id.
     */
    override fun fetchSessionByTimeId(timeId: String): Flowable<Result<SessionDetail>> =
        sessionsFlowable
            .map(SessionByTimeIdMapper(timeId))

    override fun fetchSessionUpdates(): Flowable<Result<List<EntityHolder<SessionDetail>>>> {
        // startWith subscribes to the take(1) branch first and subscribes to the skip(1) branch
        // only after that branch completes; both read this shared stream.
        val sharedSessionUpdates: Flowable<Result<List<EntityHolder<SessionDetail>>>> =
            sessionUpdatesFlowable
                .publish()
                .refCount()
        // The first emission is reported as added items; later emissions pass through unchanged.
        val modifiedSessions: Flowable<Result<List<EntityHolder<SessionDetail>>>> = sharedSessionUpdates
            .skip(1)
            .startWith(
                sharedSessionUpdates
                    .take(1)
                    .map(SessionUpdateMapper)
            )

        return modifiedSessions
    }

    override fun fetchSessions(entityTypes: SessionType): Flowable<Result<List<SessionDetail>>> =
        getSessionsFlowable(entityTypes)

    /**
     * The getter builds a new mapped Flowable on every read. It covers regular sessions only, and
     * a Failure becomes an empty map.
     */
    override val categoriesPerSessionId: Flowable<Map<String, List<ContentCategory>>> get() =
        sessionsFlowable
            .map(CategoriesBySessionMapper)

    /**
     * DateSessionMapper matches by day, so the time part of date has no effect.
     */
    override fun fetchSessions(date: Date, entityTypes: SessionType): Flowable<Result<List<SessionDetail>>> =
        getSessionsFlowable(entityTypes)
            .map(DateSessionMapper(date))

    /**
     * Example: with a start of 09:00 and an end of 12:00, a session starting exactly at 12:00 is
     * kept and one at 12:01 is dropped.
     */
    override fun fetchSessions(start: Date, end: Date, entityTypes: SessionType): Flowable<Result<List<SessionDetail>>> =
        getSessionsFlowable(entityTypes)
            .map(DateRangeSessionMapper(start, end))

    /**
     * The result keeps the source list's order, not the order of sessionIds. Ids with no session
     * add nothing, and a repeated id does not repeat a session.
     */
    override fun fetchSessions(sessionIds: List<String>, entityTypes: SessionType): Flowable<Result<List<SessionDetail>>> =
        getSessionsFlowable(entityTypes)
            .map(SessionIdsFilter(sessionIds))

    companion object {
        // Order values for the two groups FilterGroupMapper appends; the products group gets the
        // higher value.
        private const val PRODUCT_SORT_ORDER = 51
        private const val SUBCATEGORY_SORT_ORDER = 50

        // Turns the selected ids into checked FilterData by looking each id up across the filters
        // of every group.
        private object SelectedFilterCombiner : BiFunction<Set<String>, Result<List<FilterGroupData>>, Result<List<FilterData>>> {
            override fun apply(
                selectedFiltersResult: Set<String>,
                filterGroupsResult: Result<List<FilterGroupData>>
            ): Result<List<FilterData>> {
                return when (filterGroupsResult) {
                    is Success -> {
                        val filterGroups = filterGroupsResult.value.orEmpty()

                        // Filters from all groups are pooled, so a selected id is found whichever
                        // group holds it.
                        val checkFilters = ArrayList<FilterData>()
                        filterGroups.forEach { group ->
                            checkFilters.addAll(group.filters)
                        }

                        // Output order follows the selected set's iteration order, and ids with no
                        // matching filter are dropped. When a value is in several groups, the
                        // filter from the earliest group is used. Each match is a copy with
                        // isChecked = true, so the group filters keep their own flag.
                        val checkedFilters: List<FilterData> = selectedFiltersResult.mapNotNull { selectedFilter ->
                            checkFilters.firstOrNull { filter ->
                                filter.value == selectedFilter
                            }?.copy(isChecked = true)
                        }

                        Success(checkedFilters)
                    }
                    is Failure -> Failure(filterGroupsResult.nextError)
                }
            }

        }

        // Appends up to two groups to the incoming list: one gathering every filter's
        // subcategories and one gathering every filter's products. A Failure passes through
        // untouched.
        private object FilterGroupMapper : Function<Result<List<FilterGroupData>>, Result<List<FilterGroupData>>> {
            override fun apply(filterGroups: Result<List<FilterGroupData>>): Result<List<FilterGroupData>> {

                return when (filterGroups) {
                    is Success -> {
                        val originalFilters = filterGroups.value

                        val groups = originalFilters.orEmpty().toMutableList()

                        val subcategories = ArrayList<FilterData>()
                        val products = ArrayList<FilterData>()
                        // Only one level of nesting is read; subcategories or products held inside
                        // those entries are not collected.
                        groups.forEach { group ->
                            group.filters.forEach { filter ->
                                filter.subcategories?.forEach { subcategories.add(it) }
                                filter.products?.forEach { products.add(it) }
                            }
                        }

                        if (subcategories.isNotEmpty()) {
                            // Sorting runs before distinctBy, so when two entries share a value
                            // the one whose name sorts first is kept. Example: value x named "B"
                            // and value x named "A" leave only "A".
                            subcategories.sortBy { it.name }

                            // name is left empty; the header text comes from nameRes.
                            val group = FilterGroupData(
                                name = "",
                                nameRes = MessageResource(R.string.filters_header_subcategory),
                                filters = subcategories.distinctBy { it.value },
                                order = SUBCATEGORY_SORT_ORDER
                            )
                            // The group is appended after the original groups, and nothing here
                            // reorders the list by order.
                            groups.add(group)
                        }

                        if (products.isNotEmpty()) {
                            products.sortBy { it.name }

                            val group = FilterGroupData(
                                name = "",
                                nameRes = MessageResource(R.string.filters_header_product),
                                filters = products.distinctBy { it.value },
                                order = PRODUCT_SORT_ORDER
                            )
                            groups.add(group)
                        }

                        Success(groups.toList())
                    }
                    is Failure -> filterGroups
                }
            }
        }

        // Converts each FilterGroup with mapToFilterGroupData; a null list stays null inside the
        // result.
        private object FilterGroupsMapper : Function<Result<List<FilterGroup>>, Result<List<FilterGroupData>>> {
            override fun apply(filterGroups: Result<List<FilterGroup>>): Result<List<FilterGroupData>> =
                filterGroups.mapSuccess { groups ->
                    groups?.map { group ->
                        group.mapToFilterGroupData()
                    }
                }
        }

        // The flat list keeps group order, then filter order within each group. On a repeated
        // value, the first occurrence is kept.
        private object FilterFlattener : Function<Result<List<FilterGroupData>>, Result<List<FilterData>>> {
            override fun apply(filterGroups: Result<List<FilterGroupData>>): Result<List<FilterData>> {
                return when (filterGroups) {
                    is Success -> {
                        val flattenedFilters = ArrayList<FilterData>()
                        // A null group list gives an empty Success.
                        filterGroups.value?.forEach { group ->
                            group.filters.forEach { filter ->
                                flattenedFilters.add(filter)
                            }
                        }
                        Success(flattenedFilters.distinctBy { it.value })
                    }
                    is Failure -> filterGroups
                }
            }
        }

        // When no id matches, the Success holds null, so callers must handle a null value.
        private class SessionByIdMapper(
            private val sessionId: String
        ) : Function<Result<List<SessionDetail>>, Result<SessionDetail>> {
            override fun apply(result: Result<List<SessionDetail>>): Result<SessionDetail> {
                return when (result) {
                    is Success -> {
                        val sessions = result.value.orEmpty()

                        Success<SessionDetail>(sessions.firstOrNull { it.id == sessionId })
                    }
                    is Failure -> Failure(result.nextError)
                }
            }
        }

        // If several sessions share the time id, the first in list order is returned.
        private class SessionByTimeIdMapper(
            private val timeId: String
        ) : Function<Result<List<SessionDetail>>, Result<SessionDetail>> {
            override fun apply(result: Result<List<SessionDetail>>): Result<SessionDetail> {
                return result.mapSuccess { detailList ->
                    detailList?.firstOrNull { it.instance.time_id == timeId }
                }
            }
        }

        // Every entity is wrapped as Added whatever its holder was, which is how the first update
        // batch counts as entirely new.
        object SessionUpdateMapper : Function<Result<List<EntityHolder<SessionDetail>>>, Result<List<Added<SessionDetail>>>> {
            override fun apply(result: Result<List<EntityHolder<SessionDetail>>>): Result<List<Added<SessionDetail>>> =
                result.mapSuccess { holderList ->
                    holderList?.map { holder ->
                        Added(holder.entity)
                    }
                }
        }

        // A Failure becomes an empty map rather than an error value, so subscribers cannot tell a
        // failure from having no sessions.
        object CategoriesBySessionMapper : Function<Result<List<SessionDetail>>, Map<String, List<ContentCategory>>> {
            override fun apply(it: Result<List<SessionDetail>>): Map<String, List<ContentCategory>> =
                when (it) {
                    is Success -> {
                        // For a repeated session id, the categories of the last such session win,
                        // since plus replaces the existing key.
                        var catBySession = mapOf<String, List<ContentCategory>>()

                        it.value.orEmpty().forEach { detail ->
                            // Map each session id to its categories.
                            catBySession = catBySession.plus(Pair(detail.id, detail.categories))
                        }

                        catBySession
                    }
                    is Failure -> mapOf()
                }
        }

        private class SessionIdsFilter(
            private val sessionIds: List<String>
        ) : Function<Result<List<SessionDetail>>, Result<List<SessionDetail>>> {
            override fun apply(result: Result<List<SessionDetail>>): Result<List<SessionDetail>> {
                return when (result) {
                    is Success -> {
                        val starred = result.value.orEmpty()
                        // Membership is a List lookup, so each session costs one scan of
                        // sessionIds.
                        val filteredSessions = starred.filter { it.id in sessionIds }

                        Success(filteredSessions)
                    }
                    is Failure -> result
                }
            }
        }

        // Two dates match when their start-of-day values are the same instant in the event zone.
        private class DateSessionMapper(
            private val date: Date
        ) : Function<Result<List<SessionDetail>>, Result<List<SessionDetail>>> {
            /**
             * Both sides go through the same toDateAtStartOfDay and toZonedDateTime steps. So a
             * session at 23:30 and a date at 00:05 on the same calendar day match.
             */
            override fun apply(result: Result<List<SessionDetail>>): Result<List<SessionDetail>> =
                result.mapSuccess { detailList ->
                    detailList.orEmpty().filter { session ->
                        session.instance.start_time.toDate().toDateAtStartOfDay().toZonedDateTime() ==
                            date.toDateAtStartOfDay().toZonedDateTime()
                    }
                }
        }

        // Both bounds are inclusive. Start, end and session times are compared as ZonedDateTime
        // values in the event zone through isAfterOrEqual and isBeforeOrEqual.
        private class DateRangeSessionMapper(
            private val startDate: Date,
            private val endDate: Date
        ) : Function<Result<List<SessionDetail>>, Result<List<SessionDetail>>> {
            override fun apply(result: Result<List<SessionDetail>>): Result<List<SessionDetail>> =
                result.mapSuccess { detailList ->
                    detailList.orEmpty().filter { session ->
                        val inclusiveStart = startDate.toZonedDateTime()
                        val inclusiveEnd = endDate.toZonedDateTime()
                        val sessionStart = session.instance.start_time.toDate().toZonedDateTime()

                        sessionStart.isAfterOrEqual(inclusiveStart) && sessionStart.isBeforeOrEqual(inclusiveEnd)
                    }
                }
        }
    }
}
