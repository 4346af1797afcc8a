/*
 * Declares what a detail screen's view model exposes. It holds observable sponsor, speaker,
 * session and cloud talk data, one-shot speaker and session selections, and a stream of navigation
 * callbacks. Callers push choices in through the select methods and read results back from these
 * observables.
 */
package com.google.cloud.next.detail.viewmodel

import androidx.lifecycle.LiveData
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.speakers.list.SessionAdapter
import com.google.cloud.next.speaker.SpeakerListItemData
import io.reactivex.Flowable

interface DetailViewModel : AppBarAwareViewModel {

  /**
   * Each item is a callback that takes a sign-in flag and a navigator, which may be null.
   */
  val navigationEvents: Flowable<(needsSignIn: Boolean, navigator: Navigator?) -> Unit>

  val speakersLiveData: LiveData<List<SpeakerListItemData>>
  val cloudTalksLiveData: LiveData<List<SessionAdapter.SessionListItem>>
  val sessionsLiveData: LiveData<List<SessionAdapter.SessionListItem>>
  val selectedSpeakerId: SingleEventLiveData<String>

  val sponsorLiveData: LiveData<Exhibitor>

  fun selectSpeaker(speakerId: String)
  fun selectSession(sessionId: String)
  val selectedSessionId: SingleEventLiveData<String>

  fun selectSponsor(sponsorId: String)

  fun isEventSelected(): Boolean
}
