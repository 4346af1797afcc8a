/*
 * Holds one speaker's full profile for the detail screen and derives display values from it: a
 * hero image URL, Picasso transformations, a two-line subtitle and a share URL. heroImageUrl and
 * transformations are fixed when the object is constructed, while subtitle reads the default
 * locale on every access.
 */
package com.google.cloud.next.speaker

import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.ui.screens.transforms.GrayscaleTransformation
import com.squareup.picasso.Transformation
import java.util.Locale

data class SpeakerDetailData(
    val speakerId: String,
    val name: String = "",
    val givenName: String = "",
    val familyName: String = "",
    val featured: Boolean = false,
    val jobTitle: String = "",
    val company: String = "",
    val bio: String = "",
    val quote: String = "",
    val fullSizeImageUrl: String = "",
    val featuredImageUrl: String = "",
    val thumbnailImageUrl: String = "",
    val displayColorImage: Boolean = false,
    val sessionIds: List<String> = emptyList(),
    val shareUrl: String? = null,
    val socials: List<SpeakerSocial> = emptyList(),
    val featuredTracks: List<String> = emptyList()
) {

    /**
     * The featured image is used only for featured speakers with a non-blank featured URL;
     * otherwise the full-size URL is used, even if it is empty.
     */
    val heroImageUrl: String =
        if (featuredImageUrl.isNotBlank() && featured) featuredImageUrl else fullSizeImageUrl

    /**
     * Crops to a circle only for non-featured speakers that have a featured image, and adds
     * grayscale unless color display is on, so the list can be empty.
     */
    val transformations: List<Transformation> =
        (if (featuredImageUrl.isNotBlank() && !featured) listOf<Transformation>(CropCircleTransformation()) else emptyList()) +
            (if (!displayColorImage) listOf<Transformation>(GrayscaleTransformation()) else emptyList())

    val subtitle: String
        get() {
            // Under a Japanese default locale the company goes on the first line and the job title
            // on the second.
            return when {
                (jobTitle.isNotEmpty() and company.isNotEmpty()) and
                        (Locale.getDefault().language == Locale.JAPANESE.language) ->
                    company + "\n" + jobTitle
                jobTitle.isNotEmpty() and company.isNotEmpty() -> "$jobTitle\n$company"
                company.isNotEmpty() -> company
                jobTitle.isNotEmpty() -> jobTitle
                else -> ""
            }
        }

    /**
     * The format string receives the event id first and the speaker id second.
     */
    fun buildSpeakerUrl(eventId: String): String = String.format(AppConfig.SPEAKERS_BASE_URL, eventId, speakerId)
}
