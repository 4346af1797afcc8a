/*
 * Runs a session search. Once the search config arrives, it builds a SessionSearcher, feeds it
 * filters, speakers and sessions to index, and combines three readiness flags with the query, the
 * selected filters and the user's session data. Each combined emission yields a Result of scored
 * sessions, which is pushed to scoredResults with its size in resultCount, while fuzzy suggestions
 * are pushed separately. Callers push text through setQuery and read results, counts and
 * suggestions from BehaviorSubject-backed Flowables, so late subscribers get the latest value.
 * dispose ends the one subscription made in init.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.contact.Unmodified
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.filter2.SessionFilter
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class SearchPresenter(
    private val scheduleRepository: SessionApi,
    private val sessionRepository: SessionRepository,
    private val speakerRepository: SpeakerRepository,
    eventRepository: EventRepository
) : SearchResultSource<UserSessionData> {

    /**
     * Assigned inside the config flatMap, and every read of it happens in streams built after that
     * assignment within the same lambda.
     */
    private lateinit var searchController: SessionSearcher

    private val filterApplier = SessionFilter()
    private val disposables = CompositeDisposable()

    /**
     * The empty default makes phrases emit at once, so combineLatest is not held back waiting for
     * a first query.
     */
    private val searchText = BehaviorSubject.createDefault("")
    private fun observeSearchText(): Flowable<String> =
        searchText.toFlowableLatest().distinctUntilChanged()

    /**
     * Has no default, so until the selected filters first emit, isBrowsing is false and getCount
     * returns 0.
     */
    private val appliedFilterCount = BehaviorSubject.create<Int>()

    private val fuzzySuggestions = BehaviorSubject.create<List<MatchCandidate>>()

    private val scoredResults = BehaviorSubject.create<Result<List<ScoredEntity<UserSessionData>>>>()
    private val resultCount = BehaviorSubject.create<Int>()
    private val resultCountStream = resultCount.toFlowableLatest()

    init {
        disposables.add(
            eventRepository.fetchSearchConfigData()
                .getSuccessfulNonNullValue()
                .flatMap { searchConfigData ->
                    searchController = SessionSearcher(
                        searchConfigData.strings, searchConfigData.configs.sessions, searchConfigData.weights.sessions
                    )

                    // distinctUntilChanged upstream means each distinct query is processed only
                    // once.
                    val phrases = observeSearchText().map { searchText ->
                        searchController.processInput(searchText)
                    }.observeOn(Schedulers.io())

                    val appliedFilters = sessionRepository.fetchSelectedFilters()
                        .getSuccessfulNonNullValue()
                        .doOnNext { appliedFilterCount.onNext(it.size) }
                        .observeOn(Schedulers.io())

                    // startWith(false) lets combineLatest emit before indexing is done; SHOW_ONLY
                    // and SESSION_TIME filters are left out before their stop phrases are removed.
                    val filtersAreProcessed = sessionRepository.fetchFilters()
                        .getSuccessfulNonNullValue()
                        .map { filters ->
                            filters.filter {
                                it.type != FilterType.SHOW_ONLY &&
                                        it.type != FilterType.SESSION_TIME
                            }
                        }
                        .map { filters ->
                            searchController.removeStopPhrases(filters)
                            true
                        }
                        .startWith(false)
                        .observeOn(Schedulers.io())

                    // Speakers are converted to chip data before indexing; the flag turns true
                    // once each emitted list is indexed.
                    val speakersAreProcessed = speakerRepository.fetchSpeakers()
                        .getSuccessfulNonNullValue()
                        .map { it.map { speaker -> speaker.mapToSpeakerChipData() } }
                        .map { speakers ->
                            searchController.indexSpeakers(speakers)
                            true
                        }
                        .startWith(false)
                        .observeOn(Schedulers.io())

                    // Unmodified changes are dropped, so only changed entries are indexed again,
                    // limited to sessions that appear in sessions and have no subtype.
                    val sessionsAreProcessed = sessionRepository.fetchSessionUpdates()
                        .getSuccessfulNonNullValue()
                        .map { it.filter { change -> change !is Unmodified } }
                        .map { it.map { session -> session.entity.mapDataToSessionDetailData() } }
                        .map {
                            it.filter { session ->
                                session.appearsInSessions &&
                                        session.subtype == null
                            }
                        }
                        .map { sessions ->
                            searchController.indexSessions(sessions)
                            true
                        }
                        .startWith(false)
                        .observeOn(Schedulers.io())


                    // Applies the same appearsInSessions and null-subtype rule as indexing, so
                    // ranked candidates match the indexed set; a null list becomes empty.
                    val sessionsResult = scheduleRepository
                        .fetchUserSessionData(SessionRepository.SessionType.SESSION)
                        .map { sessionsResult ->
                            sessionsResult
                                .mapSuccess { list ->
                                    list.orEmpty().filter {
                                        it.session.appearsInSessions &&
                                                it.session.subtype == null
                                    }
                                }

                        }
                        .observeOn(Schedulers.io())

                    // Emits only after all six sources have emitted once, then again on any
                    // change; the three startWith flags supply their first values at once.
                    Flowables.combineLatest(
                        phrases,
                        appliedFilters,
                        filtersAreProcessed,
                        speakersAreProcessed,
                        sessionsAreProcessed,
                        sessionsResult
                    ) { sp, af, fap, sap, sessionsProcessed, result ->
                        result.mapSuccess<List<ScoredEntity<UserSessionData>>> { sessions ->
                            when {
                                // No query and no filters: list every session unranked
                                isBrowsing() -> {
                                    // Browsing clears suggestions and wraps every session with no
                                    // ranking, even before indexing finishes.
                                    fuzzySuggestions.onNext(emptyList())
                                    sessions.orEmpty().map { ScoredEntity(it) }
                                }

                                // An empty processed query with filters applied gives the filtered
                                // list, marked filtered = true, without ranking.
                                sp.isEmpty() -> {
                                    fuzzySuggestions.onNext(emptyList())
                                    filterApplier.filter(sessions.orEmpty(), af).map {
                                        ScoredEntity(it, filtered = true)
                                    }
                                }

                                // Ranking waits for all three indexes; if, for example, sessions
                                // is still false while filters and speakers are true, the else
                                // branch returns an empty list.
                                fap && sap && sessionsProcessed -> {
                                    val mappedPhrases = searchController.mapPhrases(sp)
                                    val groupedPhrases = searchController.groupPhrases(sp)

                                    // Suggestions are sorted against the raw query text, not the
                                    // processed phrases.
                                    fuzzySuggestions.onNext(
                                        searchController.sortFuzzyMatches(
                                            mappedPhrases, groupedPhrases, searchText.value ?: ""
                                        )
                                    )
                                    // Filters narrow the candidates first, so rankSessions scores
                                    // only sessions that pass the selected filters.
                                    val filteredSessions = filterApplier.filter(sessions.orEmpty(), af)
                                    searchController.rankSessions(
                                        filteredSessions, sp, af, mappedPhrases, groupedPhrases
                                    )
                                }

                                else -> listOf()
                            }
                        }
                    }
                }
                .applyIOSchedulers()
                .subscribe {
                    // The whole Result is republished, including non-success values.
                    scoredResults.onNext(it)
                    // Any non-Success result counts as 0.
                    resultCount.onNext((it as? Success)?.value.orEmpty().size)
                }
        )
    }

    override fun observeSessionCount(): Flowable<Int> = resultCountStream
    /**
     * Emits the number of selected filters, with repeats suppressed.
     */
    override fun observeSpeakerCount(): Flowable<Int> =
        appliedFilterCount.toFlowableLatest().distinctUntilChanged()

    /**
     * Returns 0 until the selected filters have emitted.
     */
    override fun getCount(): Int = appliedFilterCount.value ?: 0
    override fun observeFilters(): Flowable<List<MatchCandidate>> = fuzzySuggestions.toFlowableLatest()

    /**
     * Reads the subjects directly rather than the combined values, and needs a known filter count
     * of exactly 0.
     */
    private fun isBrowsing() =
        searchText.value.isNullOrEmpty() && appliedFilterCount.value == 0

    /**
     * Identical consecutive Results are suppressed, which depends on the Result's equality.
     */
    override fun observeResults(): Flowable<Result<List<ScoredEntity<UserSessionData>>>> =
        scoredResults.toFlowableLatest().distinctUntilChanged()

    override fun setQuery(text: String) {
        searchText.onNext(text)
    }

    /**
     * Disposing stops the init chain, so no more values reach the subjects afterwards.
     */
    override fun dispose() = disposables.dispose()
    override fun isDisposed() = disposables.isDisposed
}
