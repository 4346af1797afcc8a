/*
 * Builds a reactive speaker search. Once search config arrives, it creates a
 * SpeakerSearchController and combines the query text, the selected filters, all filters and the
 * speakers (tagged with their session categories) into a scored result list. Each result list and
 * its size go into BehaviorSubjects, which the SearchResultSource overrides expose as Flowables,
 * and setQuery feeds the text subject. The single subscription made in init lives in disposables
 * until dispose is called.
 */
package com.google.cloud.next.search3

import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.filter2.SpeakerFilter
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class SearchViewModel(
    private val speakerRepository: SpeakerRepository,
    private val sessionRepository: SessionRepository,
    eventRepository: EventRepository
) : SearchResultSource<SpeakerListItemData> {

  private val disposables = CompositeDisposable()
  /**
   * Assigned again on every search config emission inside switchMap; every other use sits in
   * lambdas of that same chain, so it is always set before it is read.
   */
  private lateinit var searchController: SpeakerSearchController
  private val searchEngine = SpeakerFilter()

  /**
   * Starts as "" so isSearchEmpty and the phrase stream have a value before any setQuery call.
   */
  private val searchText = BehaviorSubject.createDefault("")
  /**
   * Has no value until selected filters first emit; until then isSearchEmpty returns false and
   * getCount returns 0.
   */
  private val appliedFilterCount = BehaviorSubject.create<Int>()
  private val suggestions = BehaviorSubject.create<List<MatchCandidate>>()
  private val scoredResults = BehaviorSubject.create<Result<List<ScoredEntity<SpeakerListItemData>>>>()

  private val resultCount = BehaviorSubject.create<Int>()
  /**
   * Built once, so observeSessionCount hands out the same Flowable each time.
   */
  private val resultCountFlowable = resultCount.toFlowableLatest()

  private fun isSearchEmpty(): Boolean {
    // True only when the text is empty or absent and exactly zero filters are applied; for
    // example, text "" with 2 filters gives false.
    return (searchText.value?.isEmpty() ?: true) && (appliedFilterCount.value == 0)
  }

  init {

    // switchMap drops the previous inner combineLatest when a new config arrives and rebuilds
    // everything against a fresh controller.
    val searchConfig = eventRepository.fetchSearchConfigData()
        .getSuccessfulNonNullValue()
        .switchMap { sd ->
          searchController = SpeakerSearchController(sd.strings, sd.configs.speakers, sd.weights.speakers)

          val phrases = searchTextFlowable()
              .map { searchController.processInput(it) }
              .observeOn(Schedulers.io())

          val selectedFilters = speakerRepository.fetchSelectedFilters()
              .getSuccessfulNonNullValue()
              .doOnNext { appliedFilterCount.onNext(it.size) }
              .observeOn(Schedulers.io())

          val allFilters = speakerRepository.fetchFilters()
              .getSuccessfulNonNullValue()
              .doOnNext { searchController.indexFilters(it) }
              .observeOn(Schedulers.io())

          val sessionCategories = sessionRepository.categoriesPerSessionId
              .distinctUntilChanged()
              .observeOn(Schedulers.io())

          val speakers = speakerRepository.fetchSpeakers()
              .getSuccessfulNonNullValue()
              .observeOn(Schedulers.io())

          val allSpeakers = Flowables.combineLatest(sessionCategories, speakers) { sessionCats, allSpeakers ->
            allSpeakers.map {
              // A speaker in sessions A and B, mapped to [x] and [x, y], gets [x, y] after
              // distinct; sessions with no entry add nothing.
              val cats = it.sessions.flatMap { session -> sessionCats[session] ?: listOf() }
              it.mapToSpeakerListItemData(cats.distinct(), eventRepository.displayColorImageSetting)
            }
          }
              .distinctUntilChanged()
              .doOnNext { searchController.removeStopPhrases(it) }
              .observeOn(Schedulers.io())

          // Emits only after all four sources have emitted once. allFilters is indexed on its
          // way in; it gates and re-triggers emission. isSearchEmpty reads the subjects' current
          // values rather than p and f.
          Flowables.combineLatest(phrases, selectedFilters, allFilters, allSpeakers) { p, f, _, s ->
            if (isSearchEmpty()) {
              // No text and no filters: suggestions are cleared and every speaker is returned
              // unscored.
              suggestions.onNext(listOf())
              s.map { ScoredEntity(it) }
            } else if (p.isEmpty()) {
              suggestions.onNext(listOf())
              val result = searchEngine.filter(s, f)
              result.map { ScoredEntity(it, filtered = true) }
            } else {
              val fuzzyFilters = searchController.mapPhrases(p)
              val fuzzySpeakers = searchController.groupPhrases(p)

              // rankSuggestions receives the raw text rather than the phrases, so it can drop
              // candidates the user has already typed.
              suggestions.onNext(searchController.rankSuggestions(fuzzyFilters, fuzzySpeakers,
                  searchText.value ?: ""))

              val filteredSpeakers = searchEngine.filter(s, f)
              // Keeps only speakers scoring above the config threshold, then sorts by
              // ScoredEntity's natural order.
              val result = searchController.searchSpeakers(filteredSpeakers, p, f, fuzzyFilters)
              result.sortedBy { it }
            }
          }
        }

    // Each emission is wrapped in Success, and the count published is exactly the list size.
    searchConfig.applyIOSchedulers().subscribe { r ->
      scoredResults.onNext(Success(r))
      resultCount.onNext(r.size)
    }.addTo(disposables)

  }

  private fun searchTextFlowable() = searchText.toFlowableLatest()

  override fun observeSessionCount() = resultCountFlowable
  /**
   * Emits the applied filter count, skipping repeats.
   */
  override fun observeSpeakerCount() = appliedFilterCount.toFlowableLatest().distinctUntilChanged()
  override fun getCount() = appliedFilterCount.value ?: 0
  override fun observeFilters(): Flowable<List<MatchCandidate>> = suggestions.toFlowableLatest()
  override fun observeResults(): Flowable<Result<List<ScoredEntity<SpeakerListItemData>>>> =
      scoredResults.toFlowableLatest().distinctUntilChanged()

  override fun setQuery(text: String) = searchText.onNext(text)

  /**
   * Ends the init subscription; the subjects themselves are not completed.
   */
  override fun dispose() = disposables.dispose()
  override fun isDisposed() = disposables.isDisposed
}
