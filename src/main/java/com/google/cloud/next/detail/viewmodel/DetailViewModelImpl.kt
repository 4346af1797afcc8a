/*
 * Implements the detail view model by loading a sponsor and then fanning out to session and
 * speaker lookups. selectSponsor fetches the sponsor once per distinct id and shows an error
 * dialog on failure. On success it publishes the sponsor and starts three separate fetches, whose
 * results fill the session, speaker and cloud talk LiveData. Speaker and session taps become
 * single-event values plus analytics events. An auth-state subscription started at construction
 * keeps an authenticated flag current, and each subscription here is added to the inherited
 * disposables.
 */
package com.google.cloud.next.detail.viewmodel

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.di.exhibitor.SponsorApi
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.speakers.list.SessionAdapter
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class DetailViewModelImpl @Inject constructor(
  asyncDataRequesterController: AlertViewModel,
  private val exhibitorRepository: SponsorApi,
  private val eventRepository: EventRepository,
  private val scheduleRepository: SessionApi,
  private val speakerRepository: SpeakerRepository,
  private val preferencesManager: UserPreferences,
  private val userRepository: UserRepository,
  signInIntent: Intent,
  networkManager: WifiConnector,
  private val analyticsManager: AnalyticsTracker
) : BaseViewModel(),
  DetailViewModel {

  private val asyncDataRequester = asyncDataRequesterController

  override val viewModel: AlertViewModel get() {
    return asyncDataRequester
  }
  // group: state

  private val menuRes = MutableLiveData<Int>(R.menu.empty)
  /**
   * Title and menu start as empty resources, and nothing in this class assigns them again.
   */
  private val titleResId = MutableLiveData<Int>(R.string.global_empty)

  override val title: LiveData<Int>
    get() = titleResId

  override val menu: LiveData<Int>
    get() = menuRes

  override val sponsorLiveData = MutableLiveData<Exhibitor>()
  /**
   * These are backing fields for the selections exposed read-only through the getters below.
   */
  private val sessionIdSelection = SingleEventLiveData<String>()
  private val speakerIdSelection = SingleEventLiveData<String>()

  override val speakersLiveData = MutableLiveData<List<SpeakerListItemData>>()
  override val cloudTalksLiveData = MutableLiveData<List<SessionAdapter.SessionListItem>>()
  override val sessionsLiveData = MutableLiveData<List<SessionAdapter.SessionListItem>>()
  /**
   * A PublishSubject does not replay, so an emission reaches only subscribers already attached.
   */
  private val navigationSubject =
    PublishSubject.create<(needsSignIn: Boolean, navigator: Navigator?) -> Unit>()
  override val navigationEvents = navigationSubject.toFlowableLatest().applyCommonSchedulers()

  /**
   * Last sponsor requested; a repeated request for the same sponsor is ignored.
   */
  private var lastSponsorId: String? = null

  // group: internal

  private var selectedEventId: String? = null
  /**
   * This is null until isCurrentEventSelected first runs, and afterwards it holds that first
   * answer for good.
   */
  private var cachedEventSelected: Boolean? = null
  /**
   * Set from the auth-state stream in init, it is true only while the latest state is
   * AuthState.Authenticated.
   */
  private var authenticated = false

  /**
   * Subscribing at construction makes the flag follow sign-in changes for the view model's whole
   * life, and the subscription joins disposables for cleanup.
   */
  init {
    userRepository.userAuthStateFlowable.applyIOSchedulers()
      .subscribe { authenticated = it is AuthState.Authenticated }
      .addTo(disposables)
  }

  override fun isEventSelected(): Boolean = isCurrentEventSelected()

  // The result of the first check is cached.
  private fun isCurrentEventSelected(): Boolean =
      cachedEventSelected ?: run {
          // The id is copied to a local so the null check and the comparison see one value. With
          // no id the answer is true; otherwise it is compared with the first preference value,
          // blocking until one arrives. For example, a selected id "a" against a preference "b"
          // gives false, and later calls return that cached false.
          val selection = selectedEventId
          selection == null || selection == preferencesManager.selectedEventIdFlowable.blockingFirst()
      }.also { cachedEventSelected = it }

  override val selectedSessionId: SingleEventLiveData<String>
    get() = sessionIdSelection
  override val selectedSpeakerId: SingleEventLiveData<String>
    get() = speakerIdSelection

  override fun selectSession(sessionId: String) {
    // Publishes the id to selectedSessionId observers, then records a SessionSelectedEvent.
    sessionIdSelection.setValue(sessionId)
    analyticsManager.trackEvent(AnalyticsTracker.SessionSelectedEvent())
  }

  override fun selectSpeaker(speakerId: String) {
    // Publishes the id to selectedSpeakerId observers, then records a SpeakerSelectedEvent.
    speakerIdSelection.setValue(speakerId)
    analyticsManager.trackEvent(AnalyticsTracker.SpeakerSelectedEvent())
  }

  override fun selectSponsor(sponsorId: String) {
    // equals on a nullable String works when lastSponsorId is null, so the first call goes ahead.
    // A repeat call with the same id returns before touching alerts or starting a fetch.
    if (lastSponsorId.equals(sponsorId)) {
      return
    }
    // Clears earlier alerts before the new id is recorded and its fetch begins.
    resetAlerts()
    lastSponsorId = sponsorId
    exhibitorRepository.fetchSponsorById(sponsorId)
      .filter {
        when (it) {
          is Success -> true
          is Failure -> {
            dismissAlerts()
            showAlert(DisplayDialog.showError())
            false
          }
        }
      }
      .map { it as Success }
      .filter { it.value != null }
      .applyCommonSchedulers()
      .subscribe { value ->
        sponsorLiveData.setValue(value.value!!)

        // Once the sponsor is shown, any alert is dismissed. Three separate fetches then start for
        // the sponsor's sessions, speakers and cloud talks, and each result goes to its own
        // LiveData, so they can arrive in any order.
        dismissAlerts()
        disposables.addAll(
          scheduleRepository.fetchUserSessionDataForIds(value.value.sessions)
            .getSuccessfulNonNullValue()
            .applyCommonSchedulers()
            .subscribe { sessionsLiveData.setValue(SessionAdapter.buildListItems(it)) }
            .addTo(disposables),
          speakerRepository.fetchSpeakers(value.value.speakers)
            .getSuccessfulNonNullValue()
            .applyCommonSchedulers()
            .subscribe { speakers ->
              speakersLiveData.setValue(speakers.map {
                // The image display setting is read from the event repository each time a speaker
                // list arrives, not captured once.
                it.mapToSpeakerListItemData(displayColorImageSetting = eventRepository.displayColorImageSetting)
              })
            }
            .addTo(disposables),
          scheduleRepository.fetchUserSessionDataForIds(value.value.cloud_talks)
            .getSuccessfulNonNullValue()
            .applyCommonSchedulers()
            .subscribe { cloudTalksLiveData.setValue(SessionAdapter.buildListItems(it)) }
            .addTo(disposables)
        )
      }
      .addTo(disposables)
  }
}
