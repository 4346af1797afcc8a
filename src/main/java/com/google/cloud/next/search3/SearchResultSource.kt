package com.google.cloud.next.search3

import com.google.cloud.next.result.Result
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

/**
 * Interface definition for a searchable container of items. Disposing it ends its subscriptions;
 * the view model that holds it disposes it when it is cleared.
 */
interface SearchResultSource<T : Comparable<T>> : Disposable {
  /** Gets a stream of search results */
  fun observeResults(): Flowable<Result<List<ScoredEntity<T>>>>

  /** Sets an active [query] to perform. */
  fun setQuery(query: String)

  /** Observes the count of matching sessions */
  fun observeSessionCount(): Flowable<Int>

  /** Observes the count of matching speakers */
  fun observeSpeakerCount(): Flowable<Int>

  /** Returns the current count. */
  fun getCount(): Int

  /** Observes the list of suggested filters when typing */
  fun observeFilters(): Flowable<List<MatchCandidate>>
}
