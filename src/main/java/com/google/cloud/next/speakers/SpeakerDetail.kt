/*
 * Holds one speaker record read from Firestore and turns it into display data. Every property has
 * a default, so Kotlin gives the class a no-argument constructor. compareTo sets the display
 * order. The three mapping methods build detail, chip and list-item data from the same fields.
 */
package com.google.cloud.next.speakers

import com.google.cloud.next.contact.FirestoreDocument
import com.google.cloud.next.result.ContentCategory
import com.google.cloud.next.speaker.SocialType
import com.google.cloud.next.speaker.SpeakerChipData
import com.google.cloud.next.speaker.SpeakerDetailData
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.speaker.SpeakerSocial
import com.google.firebase.firestore.PropertyName

data class SpeakerDetail(
    @PropertyName("id") var id: String = "",
    @PropertyName("bio") val bio: String = "",
    @PropertyName("categories") val categories: List<String> = listOf(),
    @PropertyName("company") val company: String = "",
    @PropertyName("email") val email: String = "",
    @PropertyName("featured_tracks") val featured_tracks: List<String> = listOf(),
    @PropertyName("first_name") val first_name: String = "",
    @PropertyName("is_keynote") val is_keynote: Boolean = false,
    @PropertyName("job_title") val job_title: String = "",
    @PropertyName("last_name") val last_name: String = "",
    @PropertyName("images") val images: SpeakerImage? = null,
    @PropertyName("published") val published: Boolean = false,
    @PropertyName("quote") val quote: String = "",
    @PropertyName("related_speakers") val related_speakers: List<String> = listOf(),
    @PropertyName("sessions") val sessions: List<String> = listOf(),
    @PropertyName("share_url") val share_url: String? = null,
    @PropertyName("social_media") val social_media: List<SocialMedia> = listOf(),
    @PropertyName("speaker_order") val speaker_order: Int = -1,


    ) : FirestoreDocument(), Comparable<SpeakerDetail> {

    override fun onSetDocumentId(documentId: String) {
        super.onSetDocumentId(documentId)
        // The document id replaces any value read from the "id" property. id is the only var,
        // which allows this assignment after construction.
        id = documentId
    }

    // Speakers with a non-negative order come first, sorted by order; the rest are sorted by last name.
    override fun compareTo(other: SpeakerDetail): Int {
        // For example, orders 2 and 5 give 2 - 5 = -3, so 2 sorts first. Orders 3 and -1 give -1,
        // so the ordered speaker leads. Two -1 speakers compare last names with case-sensitive
        // String ordering.
        return if (speaker_order < 0 && other.speaker_order < 0) {
            last_name.compareTo(other.last_name)
        } else if (speaker_order < 0) {
            1
        } else if (other.speaker_order < 0) {
            -1
        } else {
            // Both values are non-negative here, so the subtraction cannot overflow.
            speaker_order - other.speaker_order
        }
    }

    // Bean-style getter for is_keynote.
    fun getis_keynote(): Boolean {
        return is_keynote
    }


    /**
     * The full name is first and last name joined by one space, so an empty first name leaves a
     * leading space. The full image's st URL fills two parameters. A missing images object gives
     * "" for each image.
     */
    fun mapDataToSpeakerDetailData(savingEnabled: Boolean = false): SpeakerDetailData {

        return SpeakerDetailData(
            this.id, "${this.first_name} ${this.last_name}",
            this.first_name, this.last_name,
            this.is_keynote,
            this.job_title,
            this.company,
            this.bio,
            this.quote,
            this.images?.full?.st ?: "",
            this.images?.full?.st ?: "",
            this.images?.thumbnail?.st ?: "",
            savingEnabled,
            shareUrl = this.share_url,
            socials = this.social_media.mapNotNull {
                // Platforms match regardless of case: "linkedin" and "LINKEDIN" both become
                // LINKEDIN. Any other platform maps to null and is dropped by mapNotNull.
                when (it.platform.toUpperCase()) {
                    ("Facebook".toUpperCase()) -> SocialType.FACEBOOK
                    ("Twitter".toUpperCase()) -> SocialType.TWITTER
                    ("LinkedIn".toUpperCase()) -> SocialType.LINKEDIN
                    else -> null
                }?.let { type -> SpeakerSocial(type, it.url) }
            },
            featuredTracks = this.featured_tracks

        )

    }

    /**
     * The chip takes the thumbnail's sm size and passes it as is, so it may be null. The other
     * mappings fall back to "".
     */
    fun mapToSpeakerChipData(): SpeakerChipData {

        return SpeakerChipData(
            this.id,
            "${this.first_name} ${this.last_name}",
            this.images?.thumbnail?.sm,
            sortOrder = this.speaker_order
        )

    }

    /**
     * Categories are converted eagerly into a list of content-category data; an empty input gives
     * an empty list.
     */
    fun mapToSpeakerListItemData(
        categories: List<ContentCategory> = emptyList(),
        displayColorImageSetting: Boolean = false
    ): SpeakerListItemData {

        return SpeakerListItemData(
            id,
            first_name,
            last_name,
            "${first_name} ${last_name}",
            job_title,
            company,
            thumbnailImage,
            displayColorImageSetting,
            categories.asSequence().map { it.mapToContentCategoryData() }.toList(),
            is_keynote,
            featured_tracks,
            speaker_order
        )

    }


    /**
     * This getter recomputes the value on each access and returns "" when any link in the chain is
     * null.
     */
    private val thumbnailImage: String
        get() {
            return this.images?.thumbnail?.st ?: ""
        }
}
