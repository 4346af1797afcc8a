package com.google.cloud.next.di.map

import com.google.cloud.next.contact.FirestoreDocument
import com.google.firebase.firestore.PropertyName

/**
 * Firestore document holding a map of location images.
 */
data class LocationImages(
    // Set from the Firestore document ID
    @PropertyName("id")
    var id: String = "",
    @PropertyName("location_images")
    val location_images: Map<String, String> = emptyMap(),
) : FirestoreDocument() {
    /**
     * Calls super first so the base handling still runs, then copies the document ID into id.
     */
    override fun onSetDocumentId(documentId: String) {
        super.onSetDocumentId(documentId)
        id = documentId
    }
}
