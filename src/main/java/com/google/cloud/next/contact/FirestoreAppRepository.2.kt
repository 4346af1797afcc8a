package com.google.cloud.next.contact

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.EventData
import com.google.cloud.next.result.FirebaseError
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.SocketConnectionError
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.UnauthenticatedError
import com.google.cloud.next.sessions.FilterGroup
import com.google.cloud.next.sessions.SessionDetail
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source

class FirestoreAppRepository {

    internal inner class AttendeeTypeFilterListener(private val attendeeType: String, private val eventSlug: String, private val lang: String) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
        override fun invoke(querySnapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
            if (error != null) {
                // `+` returns a new map in which only this attendeeType's entry is replaced.
                // Entries for other attendee types are kept.
                _speakerFilterGroupsByAttendeeType
                        .a(_speakerFilterGroupsByAttendeeType.e().orEmpty() + (attendeeType to Failure(SocketConnectionError(error))))
            } else if (querySnapshot != null) {
                // Documents that fail to convert are dropped rather than failing the whole list.
                val filterGroups = querySnapshot.documents
                        .mapNotNull { toObjectOrNull(it, FilterGroup::class.java) }
                        // Keeps only the options that are shown on mobile
                        .map { group -> group.copy(options = group.options.filter { !it.hidden_on_mobile }) }
                        .sortedWith(FilterGroupOrderComparator())
                _speakerFilterGroupsByAttendeeType
                        .a(_speakerFilterGroupsByAttendeeType.e().orEmpty() + (attendeeType to Success(filterGroups)))
            }
        }

        /**
         * Sorts ascending by order. The casts throw ClassCastException if the elements are not
         * FilterGroup.
         */
        inner class FilterGroupOrderComparator<T> : Comparator<T> {
            override fun compare(a: T, b: T) = (a as FilterGroup).order.compareTo((b as FilterGroup).order)
        }
    }

    /**
     * Matches a session whose id equals the changed document's id. The next three predicates apply
     * the same test.
     */
    private class RemovedSessionIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    private class ModifiedSessionIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    private class ModifiedDocumentIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    private class RemovedDocumentIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    private inner class SessionsSnapshotHandler(
            private val viewToken: String,
            private val eventSlug: String,
            private val lang: String,
            private val viewTokensFieldPath: FieldPath,
            private val startTimeFieldPath: FieldPath
    ) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
        override fun invoke(querySnapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
            if (error != null) {
                // An error is written to both maps under the same viewToken so they stay in step.
                // `+` replaces only this key and keeps other tokens' entries.
                _sessionsByAttendeeType.a(_sessionsByAttendeeType.e().orEmpty() + (viewToken to Failure(SocketConnectionError(error))))
                _sessionUpdatesByAttendeeType.a(_sessionUpdatesByAttendeeType.e().orEmpty() + (viewToken to Failure(SocketConnectionError(error))))
            } else if (querySnapshot != null) {
                val sessions = _sessionsByAttendeeType.e().orEmpty()[viewToken]
                // Changes are applied only when this viewToken already has an entry. A snapshot
                // for a token with no entry leaves both maps unchanged.
                if (sessions != null) {
                    // Apply the incremental changes to the sessions already loaded
                    if (sessions is Success<*>) {
                        // The stored list is copied, so the value already published under this
                        // token is not mutated by the changes below.
                        val viewSessions = (sessions.value as List<SessionDetail>?).orEmpty().toMutableList()
                        querySnapshot.documentChanges.forEach {
                            when (it.type) {
                                DocumentChange.Type.ADDED -> {
                                    toObjectOrNull(it.document, SessionDetail::class.java)?.let { newSession ->
                                        viewSessions.add(
                                                element = newSession
                                        )
                                    }
                                }
                                DocumentChange.Type.MODIFIED -> {
                                    // Removing by id before re-adding moves a modified session to
                                    // the end of the list. If the new version fails to convert,
                                    // the session is simply dropped.
                                    viewSessions.removeAll(ModifiedSessionIdPredicate(it))
                                    toObjectOrNull(it.document, SessionDetail::class.java)?.let { modifiedSession ->
                                        viewSessions.add(
                                                element = modifiedSession
                                        )
                                    }
                                }
                                DocumentChange.Type.REMOVED -> {
                                    viewSessions.removeAll(RemovedSessionIdPredicate(it))
                                }
                            }
                        }
                        _sessionsByAttendeeType.a(_sessionsByAttendeeType.e().orEmpty() + (viewToken to Success(viewSessions)))
                        _sessionUpdatesByAttendeeType.a(
                                _sessionUpdatesByAttendeeType.e().orEmpty() +
                                        (viewToken to Success(modelUpdates(viewSessions, querySnapshot.documentChanges)))
                        )
                    } else {
                        // A non-Success entry, such as an earlier Failure, is rebuilt from the
                        // snapshot's full document set rather than from its changes.
                        val viewSessions = querySnapshot.documents.mapNotNull { toObjectOrNull(it, SessionDetail::class.java) }
                        _sessionsByAttendeeType.a(_sessionsByAttendeeType.e().orEmpty() + (viewToken to Success(viewSessions)))
                        _sessionUpdatesByAttendeeType.a(
                                _sessionUpdatesByAttendeeType.e().orEmpty() +
                                        (viewToken to Success(modelUpdates(viewSessions, querySnapshot.documentChanges)))
                        )
                    }
                }
            }
        }
    }

    /**
     * Selects the listeners flagged to be cleared when data updates.
     */
    private object ClearOnDataUpdatePredicate : (ListenerInfo) -> Boolean {
        override fun invoke(it: ListenerInfo): Boolean = it.clearOnDataUpdate
    }

    inner class BookmarkSessionSource2<T>(
            private val sessionId: String
    ) : e.d.p<T> {
        override fun subscribe(emitter: e.d.n<T>) {
            try {
                if (!emitter.b()) {
                    // The user id is read once, so the blank check and the collection lookup use
                    // the same value.
                    val userId = currentUserId
                    if (!userId.isNullOrBlank()) {
                        // The bookmark document is written with no fields. Its id is the
                        // sessionId.
                        val map = HashMap<String, Any>()
                        getCollectionRefOfBookmarks(userId, currentEventSlug)
                                .document(sessionId)
                                .a(map.toMap())
                                .addOnSuccessListener(BookmarkSuccessListener(emitter))
                                .addOnFailureListener(BookmarkFailureListener(emitter))
                    } else {
                        (emitter as e.d.n<Result<Nothing?>>)
                                .onSuccess(Failure(UnauthenticatedError()))
                    }
                }
            } catch (error: Exception) {
                // Exceptions thrown while the write is being set up are passed to the emitter
                // instead of escaping subscribe.
                emitter.a(error)
            }
        }

        private inner class BookmarkSuccessListener(private val emitter: e.d.n<T>) : OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                l.a.a_2.a("sessionId $sessionId bookmarked")
                (emitter as e.d.n<Result<Nothing?>>).onSuccess(Success())
            }
        }

        private inner class BookmarkFailureListener(private val emitter: e.d.n<T>) : OnFailureListener {
            override fun onFailure(error: Exception) {
                // A failed write is still delivered through onSuccess, as a Failure value rather
                // than an error signal.
                l.a.a_2.b(error, "sessionId $sessionId failed to bookmark")
                (emitter as e.d.n<Result<Nothing?>>).onSuccess(Failure(FirebaseError()))
            }
        }
    }

    private inner class FilterGroupsLoader(private val attendeeTypes: List<String>) : e.d.p<List<FilterGroup.Filter>> {
        override fun subscribe(emitter: e.d.n<List<FilterGroup.Filter>>) {
            // Source.SERVER skips the local cache, so this read needs a server round trip.
            getCollectionRefOfSessionFilterGroups(currentEventSlug, (EventRepository.currentEvent.c() as EventData?)?.defaultLanguage.orEmpty())
                    .get(Source.SERVER)
                    .addOnSuccessListener(FilterGroupsSnapshotListener(emitter))
        }

        private inner class FilterGroupsSnapshotListener(private val emitter: e.d.n<List<FilterGroup.Filter>>) : OnSuccessListener<QuerySnapshot> {
            override fun onSuccess(snapshots: QuerySnapshot) {
                // Keeps groups and options that share at least one of the requested attendee
                // types, and only options whose value is "invite-only" in any case. For example,
                // with types ["x"], an option with types ["x", "y"] and value "Invite-Only" is
                // kept.
                emitter.onSuccess(snapshots.toObjects(FilterGroup::class.java)
                        .filter { it.attendee_types.any { attendeeTypes.contains(it) } }
                        .flatMap { it.options }
                        .filter { it.attendee_types.any { attendeeTypes.contains(it) } }
                        .filter { it.value.equals("invite-only", ignoreCase = true) }
                )
            }
        }
    }

    private inner class SessionFilterGroupsListener {
        inner class DocumentToFilterGroupMapper : (DocumentSnapshot) -> FilterGroup? {
            override fun invoke(doc: DocumentSnapshot): FilterGroup? = toObjectOrNull(doc, FilterGroup::class.java)
        }

        inner class SpeakerFilterGroupOrderComparator<T> : Comparator<T> {
            override fun compare(a: T, b: T) = (a as FilterGroup).order.compareTo((b as FilterGroup).order)
        }
    }

    private object VisibleOptionPredicate : (FilterGroup.Filter) -> Boolean {
        override fun invoke(option: FilterGroup.Filter): Boolean = !option.hidden_on_mobile
    }
}
