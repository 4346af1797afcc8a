/*
 * Holds one item of experience content, with a default for every field so it can be built with no
 * arguments. fromType turns a type string into its enum value.
 */
package com.google.cloud.next.experiences.model

import com.google.cloud.next.result.ImageSize
import com.google.cloud.next.result.Link

data class ExperienceContentListItem(
    val title: String = "",
    val backgroundColor: String = "",
    val order: Int = 0,
    val contentType: ExperienceContentType = ExperienceContentType.HEADER_TYPE,
    val text: String = "",
    val style: String = "",
    val url: ImageSize = ImageSize(),
    val link: Link = Link()
) {
    companion object {
        /**
         * Matching is exact and case-sensitive, so "Image" or any unlisted string throws
         * RuntimeException.
         */
        fun fromType(type: String): ExperienceContentType {
            return when (type) {
                "header" -> ExperienceContentType.HEADER_TYPE
                "image" -> ExperienceContentType.IMAGE_TYPE
                "headline" -> ExperienceContentType.HEADLINE_TYPE
                "text" -> ExperienceContentType.TEXT_TYPE
                "subtitle" -> ExperienceContentType.SUBTITLE_TYPE
                "button" -> ExperienceContentType.BUTTON_TYPE
                else -> throw RuntimeException("Unknown Experience Content type")
            }
        }
    }
}
