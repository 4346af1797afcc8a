package com.google.cloud.next.contact

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.FirebaseError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.SocketConnectionError
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.UnauthenticatedError
import com.google.cloud.next.data.event.config.EventConfig
import com.google.cloud.next.communique.Communique
import com.google.cloud.next.sessions.FilterGroup
import com.google.common.base.Optional
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.cloud.next.util.applySchedulers
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class FirestoreAppRepository {

  private var currentEventSlug: String? = null

  private val disposables = CompositeDisposable()

  private val listenersByKey = mutableMapOf<ListenerInfo, ListenerRegistration>()

  private val _newsFeedByAttendeeType: BehaviorSubject<Map<String, Result<List<NewsFeedItem>>>> =
      BehaviorSubject.create()

  private val _sessionFilterGroupsByAttendeeType: BehaviorSubject<Map<String, Result<List<FilterGroup>>>> =
      BehaviorSubject.create()

  private var currentUserId: String? = null

  /**
   * BiFunction that finds the event with the given slug in a successful result of events.
   */
  private object FindEventBySlug :
      BiFunction<String, Result<List<EventConfig>>, Optional<EventConfig>> {
    override fun apply(
      slug: String,
      events: Result<List<EventConfig>>
    ): Optional<EventConfig> =
        Optional.fromNullable(
            (events as? Success<List<EventConfig>>)?.value?.firstOrNull {
              // With duplicate slugs the first match wins. A Failure result or no match gives an
              // absent Optional.
              it.slug == slug
            }
        )
  }

  /** Manually flattens the nested lists of group [FilterGroup]s. */
  private object FlattenToSet : Function<List<List<FilterGroup>>, Set<FilterGroup>> {
    /**
     * The union removes duplicates by FilterGroup equality, and empty input gives an empty set.
     * For example, [[a, b], [b, c]] becomes {a, b, c}.
     */
    override fun apply(topLevelGroups: List<List<FilterGroup>>): Set<FilterGroup> =
        topLevelGroups.fold(setOf()) { setOfGroups, groups ->
          setOfGroups union groups
        }
  }

  private data class EventPathParams(
    val slug: String,
    val defaultLanguage: String?,
    val wave: String?
  )

  private object EventOptionalToInfo : Function<Optional<EventConfig>, Optional<EventPathParams>> {
    override fun apply(eventOptional: Optional<EventConfig>): Optional<EventPathParams> =
        Optional.fromNullable(
            eventOptional.orNull()?.let {
              // An absent event gives absent params. The language and wave may still be null
              // inside present params.
              EventPathParams(
                  slug = it.slug,
                  defaultLanguage = it.default_language,
                  wave = it.wave
              )
            }
        )
  }

  /**
   * Selects listeners flagged to be cleared when the event wave changes.
   */
  private val clearOnWaveUpdate: (ListenerInfo) -> Boolean = { it.clearOnWaveUpdate }

  fun bookmarkSession(sessionId: String): Single<Result<Void>> =
      Single.create(BookmarkSessionSource<Result<Void>>(sessionId))

  fun markNotificationRead(userNotificationId: String): Single<Result<Boolean>> =
      Single.create(MarkNotificationRead<Result<Boolean>>(userNotificationId))

  /**
   * Sets up a retry-wrapped snapshot listener for a document reference.
   *
   * @param documentReference The Firestore document reference
   * @param listenerInfo Metadata about the listener
   * @param onSnapshot Callback to handle snapshot events
   */
  private fun setupSnapshotListenerWithRetry(
    documentReference: DocumentReference,
    listenerInfo: ListenerInfo,
    onSnapshot: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit
  ) {
    // The key is the ListenerInfo data class, so a second call with an equal path, qualifier and
    // clearOnWaveUpdate takes the same map slot and replaces the stored registration.
    listenersByKey[listenerInfo] =
      documentReference.addSnapshotListener(
        DocumentSnapshotListener(listenerInfo, documentReference, onSnapshot)
      )
  }

  /**
   * Sets up a retry-wrapped snapshot listener for a collection reference.
   *
   * @param queryReference The Firestore query reference
   * @param listenerInfo Metadata about the listener
   * @param onSnapshot Callback to handle snapshot events
   */
  private fun setupSnapshotListenerWithRetry(
    queryReference: Query,
    listenerInfo: ListenerInfo,
    onSnapshot: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit
  ) {
    // As with documents, equal ListenerInfo values share one slot, so the newest registration
    // replaces the stored one.
    listenersByKey[listenerInfo] =
      queryReference.addSnapshotListener(
        CollectionSnapshotListener(listenerInfo, queryReference, onSnapshot)
      )
  }

  private inner class MarkNotificationRead<T>(
    private val userNotificationId: String
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      // The write is skipped if the subscriber has already disposed.
      if (emitter.isDisposed) return
      try {
        val uid = currentUserId
        // A missing or blank user is reported as Success(false), not as an error, unlike
        // bookmarkSession, which returns an UnauthenticatedError.
        if (uid.isNullOrBlank()) {
          Timber.d("notification $userNotificationId failed to marked it as read: no user")
          // These unchecked casts hold only while markNotificationRead creates this source with T
          // = Result<Boolean>.
          @Suppress("UNCHECKED_CAST") // we know T is Result<Boolean>
          emitter.onSuccess(Success(false) as T)
          return
        }

        val doc =
            getCollectionRefOfUserNotifications(uid, currentEventSlug).document(userNotificationId)
        val payload = mapOf("read" to true)
        // A merge write sets only "read" and keeps the document's other fields.
        doc
            .set(payload, SetOptions.merge())
            .addOnSuccessListener(MarkReadSuccessListener(emitter))
            .addOnFailureListener(MarkReadFailureListener(emitter))
      } catch (e: Exception) {
        // Only exceptions thrown while building the request reach onError. Failures reported
        // asynchronously arrive as Success(false) through MarkReadFailureListener.
        emitter.onError(e)
      }
    }

    private inner class MarkReadSuccessListener(
      private val emitter: SingleEmitter<T>
    ) : OnSuccessListener<Void> {
      override fun onSuccess(aVoid: Void?) {
        Timber.v("notification $userNotificationId marked as read")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Boolean>
        emitter.onSuccess(Success(true) as T)
      }
    }

    private inner class MarkReadFailureListener(
      private val emitter: SingleEmitter<T>
    ) : OnFailureListener {
      override fun onFailure(firebaseException: Exception) {
        Timber.d(firebaseException, "notification $userNotificationId failed to marked it as read")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Boolean>
        emitter.onSuccess(Success(false) as T)
      }
    }
  }

  private inner class BookmarkSessionSource<T>(private val sessionId: String) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      // The write is skipped if the subscriber has already disposed.
      if (emitter.isDisposed) return
      try {
        val uid = currentUserId
        if (uid.isNullOrBlank()) {
          // These unchecked casts hold only while bookmarkSession creates this source with T =
          // Result<Void>.
          @Suppress("UNCHECKED_CAST") // we know T is Result<Void>
          emitter.onSuccess(Failure(UnauthenticatedError()) as T)
          return
        }
        val doc =
            getCollectionRefOfBookmarks(uid, currentEventSlug).document(sessionId)
        // This call deletes the document named by sessionId. The outcome is always delivered
        // through onSuccess as Success() or Failure(FirebaseError()).
        doc
            .delete()
            .addOnSuccessListener(BookmarkSuccessListener(emitter))
            .addOnFailureListener(BookmarkFailureListener(emitter))
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }

    private inner class BookmarkSuccessListener(
      private val emitter: SingleEmitter<T>
    ) : OnSuccessListener<Void> {
      override fun onSuccess(aVoid: Void?) {
        Timber.v("sessionId $sessionId bookmarked")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Void>
        emitter.onSuccess(Success() as T)
      }
    }

    private inner class BookmarkFailureListener(
      private val emitter: SingleEmitter<T>
    ) : OnFailureListener {
      override fun onFailure(firebaseException: Exception) {
        Timber.d(firebaseException, "sessionId $sessionId failed to bookmark")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Void>
        emitter.onSuccess(Failure(FirebaseError()) as T)
      }
    }
  }

  /**
   * Equality covers all three fields, so two listeners on one path need different qualifiers to
   * keep separate registrations.
   */
  private data class ListenerInfo(
    val path: String,

    /** Extra differentiator to distinguish a listener from another for the same path */
    val qualifier: String? = null,
    val clearOnWaveUpdate: Boolean
  )

  // Inner classes to wrap lambdas in a class type
  private inner class CollectionSnapshotListener(
    private val listenerInfo: ListenerInfo,
    private val registration: Query,
    private val onSnapshot: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit
  ) : EventListener<QuerySnapshot> {
    override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
      // For example, qualifier "en" gives ":en", and a null qualifier gives an empty suffix.
      val qualifierSuffix = listenerInfo.qualifier?.let { ":$it" } ?: ""

      // Get document changes for additional transparency
      val changes = snapshot?.documentChanges ?: emptyList()
      // These counts are used only for the log line below.
      val addedCount = changes.count { it.type == DocumentChange.Type.ADDED }
      val modifiedCount = changes.count { it.type == DocumentChange.Type.MODIFIED }
      val removedCount = changes.count { it.type == DocumentChange.Type.REMOVED }

      Timber.v(
        "onSnapshot for collection: ${listenerInfo.path}$qualifierSuffix -> " +
          "${snapshot?.documents?.size ?: 0} documents " +
          "($addedCount added, $modifiedCount modified, $removedCount removed)"
      )
      // The handler runs before the listener is dropped, so a Failure is published for this key
      // even though a retry is then scheduled.
      onSnapshot(snapshot, error)
      if (error != null) {
        Timber.d(error, "Snapshot listener for $listenerInfo failed.")
        // The entry is removed so the map only holds live registrations, and the retry re-adds it
        // under the same key. Every failure schedules another 10 second retry with no upper limit.
        listenersByKey.remove(listenerInfo)
        Timber.v("Snapshot listener for $listenerInfo removed (${listenersByKey.size} total)")
        // Retry after 10 seconds
        val retryDisposable =
            Single.timer(10, TimeUnit.SECONDS)
                .applySchedulers()
                .subscribe(CollectionRetryAction())
        // The pending timer lives in disposables, so clearing that container also cancels retries
        // that have not fired yet.
        disposables.add(retryDisposable)
      }
    }

    private inner class CollectionRetryAction : Consumer<Long> {
      override fun accept(aLong: Long) {
        Timber.v("Recreating snapshot listener for ${listenerInfo}")
        setupSnapshotListenerWithRetry(registration, listenerInfo, onSnapshot)
      }
    }
  }

  private inner class DocumentSnapshotListener(
    private val listenerInfo: ListenerInfo,
    private val registration: DocumentReference,
    private val onSnapshot: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit
  ) : EventListener<DocumentSnapshot> {
    override fun onEvent(
      documentSnapshot: DocumentSnapshot?,
      error: FirebaseFirestoreException?
    ) {
      val qualifierSuffix = listenerInfo.qualifier?.let { ":$it" } ?: ""
      Timber.v("onSnapshot for document: ${listenerInfo.path}$qualifierSuffix -> ${documentSnapshot?.data}")
      onSnapshot(documentSnapshot, error)
      if (error != null) {
        Timber.d(error, "Snapshot listener for $listenerInfo failed.")
        // Same removal and retry cycle as for collections: the entry is dropped now and re-added
        // by DocumentRetryAction after 10 seconds.
        listenersByKey.remove(listenerInfo)
        Timber.v("Snapshot listener for $listenerInfo removed (${listenersByKey.size} total)")
        // Retry after 10 seconds
        val retryDisposable =
            Single.timer(10, TimeUnit.SECONDS)
                .applySchedulers()
                .subscribe(DocumentRetryAction())
        disposables.add(retryDisposable)
      }
    }

    private inner class DocumentRetryAction : Consumer<Long> {
      override fun accept(aLong: Long) {
        Timber.v("Recreating snapshot listener for ${listenerInfo}")
        setupSnapshotListenerWithRetry(registration, listenerInfo, onSnapshot)
      }
    }
  }

  private inner class NewsFeedSnapshotHandler(
    private val attendeeType: String,
    private val eventSlug: String,
    private val lang: String
  ) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
    override fun invoke(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
      if (error != null) {
        // Adding a pair to the map builds a new map that replaces only this attendee type's entry
        // and keeps the rest. orEmpty covers the subject before its first emission.
        _newsFeedByAttendeeType.onNext(
            _newsFeedByAttendeeType.value.orEmpty() +
                (attendeeType to Failure(SocketConnectionError(error)))
        )
      } else if (snapshot != null) {
        val newsFeed =
            snapshot.documents
                .mapNotNull { toObjectOrNull(it, Communique::class.java) }
                .map { it.mapToNewsFeedItem() }

        // Update only this attendee type's news feed
        _newsFeedByAttendeeType.onNext(
            _newsFeedByAttendeeType.value.orEmpty() +
                (attendeeType to Success(newsFeed))
        )
      } else {
        // Reached only when both the snapshot and the error are null.
        Timber.e("Error querying newsfeed data")
        _newsFeedByAttendeeType.onNext(
            _newsFeedByAttendeeType.value.orEmpty() +
                (attendeeType to Failure(FirebaseError()))
        )
      }
    }
  }

  private inner class SessionFilterSnapshotHandler(
    private val attendeeType: String,
    private val eventSlug: String,
    private val lang: String
  ) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
    override fun invoke(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
      if (error != null) {
        // When both the snapshot and the error are null this handler publishes nothing, so
        // subscribers keep the previous map.
        _sessionFilterGroupsByAttendeeType.onNext(
            _sessionFilterGroupsByAttendeeType.value.orEmpty() +
                (attendeeType to Failure(SocketConnectionError(error)))
        )
      } else if (snapshot != null) {
        // Documents that fail to convert are skipped before filtering and sorting, so one bad
        // document does not fail the whole list.
        val filterGroups =
            snapshot.documents
                .asSequence()
                .mapNotNull { toObjectOrNull(it, FilterGroup::class.java) }
                .filter(FilterGroupPredicate)
                .sortedWith(ByOrderComparator)
                .toList()

        // Update only this attendee type's filter groups
        _sessionFilterGroupsByAttendeeType.onNext(
            _sessionFilterGroupsByAttendeeType.value.orEmpty() +
                (attendeeType to Success(filterGroups))
        )
      }
    }
  }

  /** Used to implicitly sort the filtered groups by the order number given to each filter. */
  private object ByOrderComparator : Comparator<FilterGroup> {
    override fun compare(left: FilterGroup, right: FilterGroup): Int {
      // Sorts in ascending order. Groups with equal order values keep their relative order,
      // because sortedWith is stable.
      return left.order compareTo right.order
    }
  }
}
