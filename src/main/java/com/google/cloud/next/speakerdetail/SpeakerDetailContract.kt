/*
 * Declares what a speaker detail screen can ask of its view model, on top of the app bar contract:
 * Flowable streams for the speaker, related sessions, related speakers, share data, session ids
 * and auth actions, plus calls to load a speaker, share it and log clicks.
 */
package com.google.cloud.next.speakerdetail

import com.google.cloud.next.result.SpeakerShareData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.speakers.list.SessionAdapter
import com.google.cloud.next.speaker.SpeakerDetailData
import com.google.cloud.next.speaker.SpeakerListItemData
import io.reactivex.Flowable

interface SpeakerDetailContract : AppBarAwareViewModel {
    fun shareDataStream(): Flowable<SpeakerShareData>
    fun relatedSpeakersStream(): Flowable<List<SpeakerListItemData>>
    fun shareSpeaker()
    fun speakerDetailStream(): Flowable<SpeakerDetailData>
    fun trackRelatedSpeakerClick()
    fun trackSessionClick(sessionId: String, sessionName: String)
    fun authActionStream(): Flowable<(Boolean, Navigator?) -> Unit>
    val isEventSelected: Boolean
    fun sessionIdStream(): Flowable<String>
    fun relatedSessionsStream(): Flowable<List<SessionAdapter.SessionListItem>>
    fun loadSpeaker(speakerId: String)
}
