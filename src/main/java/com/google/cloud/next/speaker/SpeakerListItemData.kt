/*
 * Represents one row of the speaker list and derives its image transformations, scroll letter,
 * subtitle and chip data. Its natural ordering reads the current event from EventRepository on
 * every comparison and passes the result to SpeakerComparator. A sort therefore depends on which
 * event is active at that moment.
 */
package com.google.cloud.next.speaker

import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.EventData
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.ui.screens.transforms.GrayscaleTransformation
import com.google.cloud.next.ui.model.ContentCategoryData
import com.google.cloud.next.util.getAlphaScrollCharForName
import com.squareup.picasso.Transformation
import java.util.Locale

data class SpeakerListItemData(
        val speakerId: String = "",
        val firstName: String = "",
        val lastName: String = "",
        val name: String = "",
        val title: String = "",
        val company: String = "",
        val thumbnailImage: String = "",
        val displayColorImage: Boolean = false,
        val categories: List<ContentCategoryData> = emptyList(),
        val featured: Boolean = false,
        val featuredTracks: List<String> = emptyList(),
        val sortOrder: Int = -1
) : Comparable<SpeakerListItemData> {

    /**
     * The circular crop is always applied, and grayscale is appended unless color display is on.
     */
    val transformations: List<Transformation> =
            listOf<Transformation>(CropCircleTransformation()) + if (!displayColorImage) listOf<Transformation>(GrayscaleTransformation()) else emptyList()

    val lastNameInitial: String
        get() {
            // Every item with an empty last name gets a single space, so all of them share one
            // scroll bucket.
            return if (lastName.isNotEmpty()) lastName.getAlphaScrollCharForName().toString() else " "
        }

    val subtitle: String
        get() {
            // Follows the same line-ordering rules as the detail subtitle, with title in place of
            // job title.
            return when {
                (title.isNotEmpty() and company.isNotEmpty()) and
                        (Locale.getDefault().language == Locale.JAPANESE.language) ->
                    company + "\n" + title
                title.isNotEmpty() and company.isNotEmpty() -> "$title\n$company"
                company.isNotEmpty() -> company
                title.isNotEmpty() -> title
                else -> ""
            }
        }

    /**
     * Passes false for color, so the chip always shows the thumbnail in grayscale.
     */
    val chipData: SpeakerChipData
        get() = SpeakerChipData(speakerId, name, thumbnailImage, false, sortOrder)

    // The Tokyo event lists unordered speakers by last name in reverse order.
    override operator fun compareTo(other: SpeakerListItemData): Int {
        val event: EventData? = EventRepository.currentEvent.orNull()
        val slug = event?.slug
        // A null slug compares unequal here, so with no current event the last-name order is not
        // reversed.
        val isTokyo = slug.equals("tokyo", ignoreCase = true)
        return SpeakerComparator.compareSpeakers(this, other, isTokyo)
    }
}
