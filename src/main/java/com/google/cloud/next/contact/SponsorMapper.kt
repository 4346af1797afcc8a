/*
 * Converts one document snapshot into an Exhibitor, or null, by calling the listener repository's
 * toObjectOrNull inside a with block that brings it into scope.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.firebase.firestore.DocumentSnapshot

class SponsorMapper(
    private val listener: SponsorsSnapshotListener
) : (DocumentSnapshot) -> Exhibitor? {

    override fun invoke(it: DocumentSnapshot): Exhibitor? =
        with(listener.repository) { it.toObjectOrNull(Exhibitor::class.java) }
}
