/*
 * Backs the profile detail screen with LiveData that the view observes. Construction requests a
 * user refresh, then combines the user, current event and current wave streams into one flag that
 * controls QR code visibility. Separately, it caches the selected event id. Saving a profile
 * update goes through the user repository: on success the networking section switches back to
 * display mode, and on failure an error alert is shown. submitRegistration emits the cached event
 * id once through deleteAccountEvents. The id is whatever the id stream last delivered, or an
 * empty string before its first emission.
 */
package com.google.cloud.next.ui.profile.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.content.UserData
import com.google.cloud.next.event.EventData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.user.UserUpdate
import com.google.cloud.next.ui.profile.detail.NetworkingInformationView.NetworkingMode
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue

import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Maintains the view state of the profile detail screen, including the current
 * user info and the results of profile updates.
 */
class ProfileDetailViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    val userRepository: UserRepository,
    private val eventRepository: EventRepository,
    val analyticsManager: AnalyticsTracker
) : BaseViewModel(), ProfileDetailViewModel {

  private val menuResLiveData = MutableLiveData<Int>(R.menu.empty)
  private val titleResLiveData = MutableLiveData<Int>(R.string.profile_title)
  override val userLiveData = MutableLiveData<UserData>()

  private val canAddContactsLiveData = MutableLiveData<Boolean>()
  private val editModeLiveData = MutableLiveData<NetworkingMode>()

  private val eventIdSignal = SingleEventLiveData<String>()
  @Volatile
  private var eventId: String = ""

  override val menu: LiveData<Int>
    get() = menuResLiveData

  override val title: LiveData<Int>
    get() = titleResLiveData

  override val isQrCodeVisible: LiveData<Boolean>
    get() = canAddContactsLiveData

  override val networkingInfo: LiveData<NetworkingMode>
    get() = editModeLiveData

  override val deleteAccountEvents: SingleEventLiveData<String>
    get() = eventIdSignal

  override val viewModel: AlertViewModel
    get() = asyncDataRequesterController

  override fun signOut() {
    userRepository.logOutUser(true)
    analyticsManager.trackEvent(AnalyticsTracker.SignOutEvent())
  }

  override fun enterEditMode() {
    // Only this method and a successful save change the networking mode, so the LiveData has no
    // value until one of them runs.
    editModeLiveData.setValue(NetworkingMode.EDIT)
  }

  override fun submitRegistration() {
    eventIdSignal.setValue(eventId)
  }

  override fun saveUserUpdate(userUpdate: UserUpdate) {
    resetAlerts()
    disposables.add(userRepository.updateUser(userUpdate)
        .applyCommonSchedulers()
        .subscribe { result ->
          dismissAlerts()
          // On success the section returns to DISPLAY, a fresh user load is requested, and the
          // saved share_preferences are reported to analytics. Any failure only raises the error
          // dialog and leaves edit mode as it was.
          when (result) {
            is Success -> {
              editModeLiveData.setValue(NetworkingMode.DISPLAY)
              userRepository.refreshUser()
              analyticsManager.trackEvent(AnalyticsTracker.ProfileUpdatedEvent(
                  result.value!!.share_preferences))
            }
            is Failure -> showAlert(DisplayDialog.showError())
          }
        })
  }

  /**
   * Yields true only when the event both allows adding contacts and has connect enabled.
   * ContactsFilter applies the same rule to the wave.
   */
  private object EventCanAddFilter : Function<EventData, Boolean> {
    override fun apply(it: EventData): Boolean {
      return it.canAddContacts && it.connectEnabled
    }
  }

  private object ContactsFilter : Function<Wave, Boolean> {
    override fun apply(it: Wave): Boolean {
      return it.canAddContacts && it.connectEnabled
    }
  }

  init {
    resetAlerts()
    userRepository.refreshUser()

    // distinctUntilChanged drops a re-emitted equal user, so userLiveData is posted only on a real
    // change. postValue is used because this step runs on the repository's emitting thread, before
    // the io switch.
    val userFlowable = userRepository.fetchUser()
        .getSuccessfulNonNullValue().map { it!! }
        .distinctUntilChanged()
        .doOnNext { user -> userLiveData.postValue(user) }
        .observeOn(Schedulers.io())

    val eventCanAddContactsFlowable = eventRepository.fetchCurrentEvent()
        .getSuccessfulNonNullValue()
        .map(EventCanAddFilter)
        .distinctUntilChanged()
        .observeOn(Schedulers.io())

    val waveCanAddContactsFlowable = eventRepository.fetchCurrentEventWave()
        .getSuccessfulNonNullValue()
        .map(ContactsFilter)
        .distinctUntilChanged()
        .observeOn(Schedulers.io())

    // The QR code is only visible for registered users when both the event and the wave allow adding contacts
    disposables.add(
      Flowables.combineLatest(userFlowable, eventCanAddContactsFlowable, waveCanAddContactsFlowable) {
        // combineLatest emits only after all three streams have produced a value. For example, a
        // registered user with the event allowing contacts but the wave not yields false, hiding
        // the QR code.
        user, eventCanAddContacts, waveCanAddContacts ->
        user.isRegistered && eventCanAddContacts && waveCanAddContacts
      }
          .applyCommonSchedulers()
          .subscribe {
            dismissAlerts()
            canAddContactsLiveData.setValue(it)
          }
    )
    // Keeps eventId current so submitRegistration always sends the latest selection.
    disposables.add(eventRepository.selectedEventId
      .applyCommonSchedulers()
      .subscribe { eventId = it }
    )
  }
}
