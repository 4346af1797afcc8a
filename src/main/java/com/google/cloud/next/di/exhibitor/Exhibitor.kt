/*
 * Models a sponsor document from Firestore, with a default for every field so a no-argument
 * constructor exists. After loading, the document id is copied into id. Exhibitors sort with
 * non-negative exhibitor_order values first in ascending order, followed by unordered ones by
 * name. mapToSponsorListItemData reduces an exhibitor to a SponsorInfo.
 */
package com.google.cloud.next.di.exhibitor

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.speakers.SocialMedia
import com.google.cloud.next.sponsor.model.SponsorInfo
import com.google.firebase.firestore.PropertyName

/**
 * A data class representing a sponsor.
 */
data class Exhibitor(
    @PropertyName("id") var id: String = "",
    @PropertyName("blurb") val blurb: String = "",
    @PropertyName("booth") val booth: String = "",
    @PropertyName("booth_description") val booth_description: String = "",
    @PropertyName("cloud_talks") val cloud_talks: List<String> = listOf(),
    @PropertyName("exhibitor_order") val exhibitor_order: Int = -1,
    @PropertyName("location_id") val location_id: String = "",
    @PropertyName("logo") val logo: String = "",
    @PropertyName("name") val name: String = "",
    @PropertyName("published") val published: Boolean = false,
    @PropertyName("sessions") val sessions: List<String> = listOf(),
    @PropertyName("speakers") val speakers: List<String> = listOf(),
    @PropertyName("tier") val tier: ExhibitorTier = ExhibitorTier(),
    @PropertyName("type") val type: String = "",
    @PropertyName("url") val url: String = "",
    @PropertyName("pod_talk") val pod_talk: PodTalk = PodTalk(),
    @PropertyName("social_media") val social_media: List<SocialMedia> = listOf()
) :
    FirestoreDocument(), Comparable<Exhibitor> {

    /**
     * Calls the base first, then overwrites id so it matches the document id rather than any
     * stored id field.
     */
    override fun onSetDocumentId(documentId: String) {
        super.onSetDocumentId(documentId)
        id = documentId
    }

    /**
     * A negative exhibitor_order, such as the default -1, marks an exhibitor as unordered.
     */
    override fun compareTo(other: Exhibitor): Int {
        return if (this.exhibitor_order < 0 && other.exhibitor_order < 0) {
            // Alphabetical
            this.name.compareTo(other.name)
        } else if (this.exhibitor_order < 0) {
            1
        } else if (other.exhibitor_order < 0) {
            -1
        } else {
            // Both orders are non-negative here, so the difference cannot overflow; for example,
            // orders 3 and 5 give -2, which places this exhibitor first.
            this.exhibitor_order - other.exhibitor_order
        }
    }

    fun mapToSponsorListItemData(): SponsorInfo {
        return  SponsorInfo(
            id,
            name,
            logo,
            exhibitor_order
        )
    }
}
