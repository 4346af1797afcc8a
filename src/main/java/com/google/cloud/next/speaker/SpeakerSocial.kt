package com.google.cloud.next.speaker

/**
 * Pairs one social network type with the speaker's link on that network.
 */
data class SpeakerSocial(val socialType: SocialType, val url: String)
