/*
 * Two speaker categories, used to select keynote or non-keynote speakers.
 */
package com.google.cloud.next.speakers

enum class SpeakerFilter {
    KEYNOTE,
    SESSION
}
