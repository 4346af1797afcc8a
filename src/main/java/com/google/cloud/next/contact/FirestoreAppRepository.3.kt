package com.google.cloud.next.contact

import com.google.cloud.next.result.Failure
import com.google.cloud.next.data.common.NoDataError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.SocketConnectionError
import com.google.cloud.next.data.common.Success
import com.google.cloud.next.sessions.FilterGroup
import com.google.cloud.next.data.schedule.SessionDetail
import com.google.cloud.next.speakers.SpeakerDetail
import com.google.cloud.next.ui.model2.NewsItem
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import e.d.v.b_2
import e.d.v.j_2

// Keeps only sessions that have an instance.
internal object InstancedSessionsMapper :
  j_2<Result<List<EntityHolder<SessionDetail>>>, Result<List<EntityHolder<SessionDetail>>>> {
  override fun apply(
    sessionGroups: Result<List<EntityHolder<SessionDetail>>>
  ): Result<List<EntityHolder<SessionDetail>>> =
    sessionGroups.mapSuccess { d -> d?.filter { it.entity.instance != null } ?: emptyList() }
}

/**
 * A failed lookup for one attendee type becomes an empty list, so one failing type does not fail
 * the combined result.
 */
internal object SessionListsMapper :
  j_2<Map<String, Result<List<EntityHolder<SessionDetail>>>>, List<List<EntityHolder<SessionDetail>>>> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(
    attendeeTypeSessions: Map<String, Result<List<EntityHolder<SessionDetail>>>>
  ): List<List<EntityHolder<SessionDetail>>> =
    attendeeTypeSessions.values.map {
      (it as? Success<List<EntityHolder<SessionDetail>>>)?.value ?: emptyList()
    }
}

internal object SessionSetFlattener :
  j_2<List<List<EntityHolder<SessionDetail>>>, Set<EntityHolder<SessionDetail>>> {
  /**
   * Converting to a set removes sessions that several attendee types share.
   */
  override fun apply(
    list: List<List<EntityHolder<SessionDetail>>>
  ): Set<EntityHolder<SessionDetail>> = list.flatten().toSet()
}

// A failure of either side wins; otherwise both session collections are merged.
internal class ResultMerger<T1, T2, R> : b_2<T1, T2, R> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    // A failure on the first side is returned before the second is looked at. Otherwise both
    // values are merged without duplicates and sorted, so SessionDetail must be comparable. A null
    // success value counts as empty.
    val now = t as Result<List<SessionDetail>>?
    val add = u as Result<Collection<SessionDetail>>?
    return when {
      now is Failure -> now

      add is Failure -> add

      else -> Success(
        ((now as Success<List<SessionDetail>>).value ?: emptyList())
          .union((add as Success<Collection<SessionDetail>>).value ?: emptyList())
          .sorted()
      )
    } as R
  }
}

internal class SpeakersListener(
  private val repository: FirestoreAppRepository
) : ((QuerySnapshot?, FirebaseFirestoreException?) -> Unit) {
  private class DocumentToSpeakerMapper(
    private val listener: SpeakersListener
  ) : ((DocumentSnapshot) -> SpeakerDetail?) {
    override fun invoke(doc: DocumentSnapshot): SpeakerDetail? {
      return listener.repository.toObjectOrNull(doc, SpeakerDetail::class.java)
    }
  }

  override fun invoke(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
    when {
      // An error takes precedence over any snapshot. If both the snapshot and the error are null,
      // nothing is emitted.
      exception != null -> repository._speakers.next(Failure(SocketConnectionError(exception)))

      snapshot != null -> snapshot
          .documents
          .asSequence()
          .mapNotNull(DocumentToSpeakerMapper(this))
          .toList()
          .let { repository._speakers.next(Success(it)) }
    }
  }
}

internal class SessionFilterGroupsListener(
  private val repository: FirestoreAppRepository
) : ((QuerySnapshot?, FirebaseFirestoreException?) -> Unit) {
  private class FilterDocumentMapper(
    private val listener: SessionFilterGroupsListener
  ) : ((DocumentSnapshot) -> FilterGroup?) {
    override fun invoke(doc: DocumentSnapshot): FilterGroup? {
      return listener.repository.toObjectOrNull(doc, FilterGroup::class.java)
    }
  }

  // Removes the options that are not intended for mobile screens.
  private object SessionFilterHiddenStripper : ((FilterGroup) -> FilterGroup) {
    object VisibleOptionPredicate : ((FilterGroup.Filter) -> Boolean) {
      override fun invoke(filter: FilterGroup.Filter): Boolean {
        return !filter.hidden_on_mobile
      }
    }

    override fun invoke(group: FilterGroup): FilterGroup {
      return group.copy(
        options = group.options
            .asSequence()
            .filter(VisibleOptionPredicate)
            .toList()
      )
    }
  }

  /**
   * Unlike the speaker filter listener, nothing is emitted when both the snapshot and the error
   * are null.
   */
  override fun invoke(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
    when {
      exception != null -> {
        repository._sessionFilterGroups.next(Failure(SocketConnectionError(exception)))
      }
      snapshot != null -> {
        // Hidden options are removed from each group before sorting. Groups are kept even if they
        // end up with no options.
        snapshot.documents
            .asSequence()
            .mapNotNull(FilterDocumentMapper(this))
            .map(SessionFilterHiddenStripper)
            .sortedWith(SessionFilterGroupOrderComparator())
            .toList()
            .let(::Success).also(repository._sessionFilterGroups::next)
      }
    }
  }
}

internal class SpeakerFilterGroupsListener(
  private val repository: FirestoreAppRepository
) : ((QuerySnapshot?, FirebaseFirestoreException?) -> Unit) {
  private class FilterDocumentMapper(
    private val listener: SpeakerFilterGroupsListener
  ) : ((DocumentSnapshot) -> FilterGroup?) {
    override fun invoke(doc: DocumentSnapshot): FilterGroup? {
      return listener.repository.toObjectOrNull(doc, FilterGroup::class.java)
    }
  }

  // Removes the options that are not intended for mobile screens.
  private object SpeakerFilterHiddenStripper : ((FilterGroup) -> FilterGroup) {
    object VisibleOptionPredicate : ((FilterGroup.Filter) -> Boolean) {
      override fun invoke(filter: FilterGroup.Filter): Boolean {
        return !filter.hidden_on_mobile
      }
    }

    override fun invoke(filter: FilterGroup): FilterGroup {
      return filter.copy(
        options = filter.options
            .asSequence()
            .filter(VisibleOptionPredicate)
            .toList()
      )
    }
  }

  override fun invoke(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
    when {
      exception != null -> {
        repository._speakerFilterGroups.next(Failure(SocketConnectionError(exception)))
      }
      snapshot != null -> {
        // Speaker filter groups are ordered with the same comparator as session filter groups.
        snapshot.documents
            .asSequence()
            .mapNotNull(FilterDocumentMapper(this))
            .map(SpeakerFilterHiddenStripper)
            .sortedWith(SessionFilterGroupOrderComparator())
            .toList()
            .let(::Success).also(repository._speakerFilterGroups::next)
      }
      else -> {
        l.a.a_2.e("No speaker filters data.")
        repository._speakerFilterGroups.next(Failure(NoDataError()))
      }
    }
  }
}

internal class NewsFeedCombiner<T1, T2, R> : b_2<T1, T2, R> {
  /**
   * The union keeps the order of items and appends only the new entries from others. For example,
   * [a, b] with {b, c} gives [a, b, c].
   */
  private val mergeNewsFeedItems: (List<NewsItem>, Set<NewsItem>) -> List<NewsItem> = { items, others ->
    items.union(others).toList()
  }

  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    val newsFeedItemsByAttendeeType = u as Set<NewsItem>
    // Only a success value is merged, and a null value counts as empty.
    return (t as Result<List<NewsItem>>).mapSuccess({ items: List<NewsItem>? ->
      mergeNewsFeedItems(items ?: listOf(), newsFeedItemsByAttendeeType)
    }) as R
  }
}

/**
 * A failed lookup for one attendee type contributes an empty list instead of a failure.
 */
internal object ValuesToListsMapper :
  j_2<Map<String, Result<List<NewsItem>>>, List<List<NewsItem>>> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(attendeeTypeNews: Map<String, Result<List<NewsItem>>>): List<List<NewsItem>> =
    attendeeTypeNews.values.map { (it as? Success<List<NewsItem>>)?.value ?: emptyList() }
}

internal object FlattenToSetMapper : j_2<List<List<NewsItem>>, Set<NewsItem>> {
  override fun apply(attendeeTypeNews: List<List<NewsItem>>): Set<NewsItem> =
    attendeeTypeNews.flatten().toSet()
}

internal class AttendeeTypeSessionFilterCombiner<T1, T2, R> : b_2<T1, T2, R> {
  /**
   * The merged groups are re-sorted by order, so the appended groups do not stay at the end.
   */
  private val sortFilterGroups: (List<FilterGroup>, Set<FilterGroup>) -> List<FilterGroup> = { items, others ->
    items.union(others).sortedWith(SessionFilterGroupOrderComparator())
  }

  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    val attendeeTypeSessionFilters = u as Set<FilterGroup>
    return (t as Result<List<FilterGroup>>).mapSuccess({ items: List<FilterGroup>? ->
      sortFilterGroups(items ?: listOf(), attendeeTypeSessionFilters)
    }) as R
  }
}

internal class AttendeeSessionCombiner<T1, T2, R> : b_2<T1, T2, R> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    val attendeeTypeSessions = u as Set<EntityHolder<SessionDetail>>
    // Sessions shared by both inputs appear once, and the merged list is sorted by entity.
    return (t as Result<List<EntityHolder<SessionDetail>>>).mapSuccess({ sessions: List<EntityHolder<SessionDetail>>? ->
      (sessions ?: listOf()).union(attendeeTypeSessions).sortedBy { it.entity }
    }) as R
  }
}

// Keeps, in every filter group, only the options offered to one of the loaded attendee types.
internal object AttendeeTypeOptionFilter :
  j_2<Map<String, Result<List<FilterGroup>>>, List<List<FilterGroup>>> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(
    filterGroupsByAttendeeType: Map<String, Result<List<FilterGroup>>>
  ): List<List<FilterGroup>> {
    // The valid types are all the map keys, including types whose lookup failed. Options with no
    // attendee types are always dropped.
    val validAttendeeTypes = filterGroupsByAttendeeType.keys
    return filterGroupsByAttendeeType.map {
      ((it.value as? Success<List<FilterGroup>>)?.value ?: emptyList()).map { f ->
        val fo = f.options.filter { option ->
          option.attendee_types.any { a -> a in validAttendeeTypes }
        }
        // The group is kept even when no option survives.
        f.copy(options = fo)
      }
    }
  }
}

internal class SessionFilterGroupOrderComparator : Comparator<FilterGroup> {
  /**
   * sortedWith is stable, so groups with the same order keep their incoming order.
   */
  override fun compare(a: FilterGroup, b: FilterGroup) = compareValues(a.order, b.order)
}

internal object FilterGroupFlattener : j_2<List<List<FilterGroup>>, Set<FilterGroup>> {
  /**
   * Only groups that are equal as a whole are collapsed. Groups that differ only in their filtered
   * options stay separate.
   */
  override fun apply(groups: List<List<FilterGroup>>): Set<FilterGroup> = groups.flatten().toSet()
}
