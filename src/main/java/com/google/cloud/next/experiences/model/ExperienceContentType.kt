package com.google.cloud.next.experiences.model

/**
 * Kinds of experience content that fromType produces from strings.
 */
enum class ExperienceContentType {
    HEADER_TYPE,
    IMAGE_TYPE,
    HEADLINE_TYPE,
    TEXT_TYPE,
    SUBTITLE_TYPE,
    BUTTON_TYPE
}
