/*
 * Maps a Firestore track document, including its subcategory and product option lists, and turns
 * it into OfficeHoursTrackData for the request model.
 */
package com.google.cloud.next.config.params

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.firebase.firestore.PropertyName

data class OfficeHoursTrack(
    var id: String = "",
    @PropertyName("value")
    val value: String = "",
    @PropertyName("label")
    val label: String = "",
    @PropertyName("subcategory")
    val subcategory: List<OfficeHoursOption> = emptyList(),
    @PropertyName("product")
    val product: List<OfficeHoursOption> = emptyList()
) : FirestoreDocument() {

    /**
     * Copies the Firestore document ID into id so that toOfficeHoursTrackData can pass it on; id
     * stays empty until this runs.
     */
    override fun onSetDocumentId(documentId: String) {
        super.onSetDocumentId(documentId)
        id = documentId
    }

    fun toOfficeHoursTrackData() =
        OfficeHoursTrackData(label, id, value, subcategory, product)
}
