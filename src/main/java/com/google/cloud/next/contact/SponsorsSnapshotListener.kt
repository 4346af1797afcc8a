/*
 * Snapshot callback that publishes sponsors to the repository's _sponsors stream. An error is
 * emitted as a Failure wrapping a SocketConnectionError. Otherwise, documents are mapped through
 * SponsorMapper, unconvertible ones are dropped, and the list is sorted by NameComparator and
 * emitted as a Success.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.SocketConnectionError
import com.google.cloud.next.result.Success
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot

class SponsorsSnapshotListener(
    val repository: FirestoreAppRepository
) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {

    override fun invoke(
        querySnapshot: QuerySnapshot?, error: FirebaseFirestoreException?
    ) {
        // Error is checked first, so a call with both an error and a snapshot emits only the
        // Failure; with both null, nothing is emitted.
        if (error != null) {
            repository._sponsors.onNext(Failure(SocketConnectionError(error)))
        } else if (querySnapshot != null) {
            // Documents that cannot be converted are skipped
            val list = querySnapshot.documents.asSequence().mapNotNull(SponsorMapper(this)).sortedWith(
                NameComparator()
            ).toList()
            repository._sponsors.onNext(Success(list.toList()))
        }
    }
}
