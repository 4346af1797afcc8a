/*
 * Callback through which speaker rows report the ID of a tapped speaker.
 */
package com.google.cloud.next.speakers.list

interface SpeakerClickListener {
    fun onSpeakerClick(speakerId: String)
}
