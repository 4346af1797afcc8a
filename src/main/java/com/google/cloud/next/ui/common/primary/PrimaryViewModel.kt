package com.google.cloud.next.ui.common.primary

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.di.content.ExperienceRepository
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.data.versions.ForceUpgrade
import com.google.cloud.next.data.versions.RecommendUpgrade
import com.google.cloud.next.data.versions.UpToDate
import com.google.cloud.next.data.versions.VersionCheckResult
import com.google.cloud.next.data.versions.VersionChecker
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.event.EventData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

/**
 * ViewModel for the primary screen.
 * */
class PrimaryViewModel @Inject constructor(
  private val asyncDataRequesterController: AlertViewModel,
  private val userRepository: UserRepository,
  private val networkManager: WifiConnector,
  private val versionRepository: VersionChecker,
  private val scheduleRepository: SessionApi,
  private val authIntent: Intent,
  private val eventRepository: EventRepository,
  private val analyticsManager: AnalyticsTracker,
  contactRepository: ContactService,
  contentRepository: ExperienceRepository
) :
  BaseViewModel(), PrimaryNavView {

  /** LiveData that indicates that some work is being done. */
  private val loadingIndicator = MutableLiveData<Boolean>()

  /** Flowable that indicates if the event selection is visible. */
  private val loadingStateFlow: Flowable<Boolean>

  /** LiveData that indicates pending navigation events. */
  private val navigationEventsData = SingleEventLiveData<Unit>()

  /** Subject that publishes an intent of starting a sign-in flow. */
  private val authIntentSubject = PublishSubject.create<Intent>()

  /** Flowable of intent to start sign-in flow. */
  private val signInIntentFlowable = authIntentSubject.toFlowableLatest()

  /** Emits the state the user is in. */
  private val userAuthState = userRepository.userAuthStateFlowable

  /** Flowable of [EventData] object that holds the details of selected event. */
  private val selectedEvent = eventRepository.fetchCurrentEvent().getSuccessfulNonNullValue()

  /** Flowable of [Wave] object that holds the details of selected wave. */
  private val eventWave = eventRepository.fetchCurrentEventWave().getSuccessfulNonNullValue()

  /** Flowable of Boolean that indicates if office hours events should be shown. */
  private val eventOfficeHoursVisibility: Flowable<Boolean>

  /** Flowable that indicates if session check-in is available to the user. */
  private val canSearchFlow: Flowable<Boolean>

  /** Subject that publishes the events other than the selected one. */
  private val eventsSubject = BehaviorSubject.create<List<EventData>>()

  /** Flowable of the events other than the selected one. */
  private val favoriteItemsFlow: Flowable<List<EventData>>

  /** Subject that publishes the visibility of the event selection. */
  private val eventSelectVisibilitySubject = BehaviorSubject.createDefault(false)

  /** Subject that publishes force upgrade results. */
  private val versionCheckSubject = PublishSubject.create<VersionCheckResult>()

  /** Flowable of force upgrade results. */
  private val versionCheckResultFlow: Flowable<VersionCheckResult>

  /** Subject that publishes recommend upgrade results. */
  private val recommendUpgradeSubject = PublishSubject.create<VersionCheckResult>()

  /** Flowable of recommend upgrade results. */
  private val versionCheckFlow: Flowable<VersionCheckResult>

  /** Subject that publishes when terms of service or event selection are still required. */
  private val termsSubject = PublishSubject.create<Boolean>()

  /** Flowable of [termsSubject] emissions. */
  private val canShowMapFlow: Flowable<Boolean>

  /** Subject that publishes when an event has been selected. */
  private val signalSubject = PublishSubject.create<Boolean>()

  /** Flowable of [signalSubject] emissions. */
  private val canShowScheduleFlow: Flowable<Boolean>

  /** change in locale. */
  private val localeChanges: Flowable<Unit>

  /** Subject that publishes action handlers. */
  private val actionHandlerSubject = PublishSubject.create<(navigateToInactiveConfirmation: Boolean, navigator: Navigator?) -> Unit>()

  /** Flowable of action handlers. */
  private val actionHandlerFlow: Flowable<(navigateToInactiveConfirmation: Boolean, navigator: Navigator?) -> Unit>

  /** emits true if the user is registered and can reserve sessions. */
  private val isPremiumFlow: Flowable<Boolean>

  /** emits true if WiFi option is visible. */
  private val isLoggedInFlow: Flowable<Boolean>

  /** emits true if Connect option is visible. */
  private val showOnboardingFlow: Flowable<Boolean>

  /** Data that indicates if the authenticated user contains PII. */
  private val offlineStatusData = MutableLiveData<Boolean>()

  /** Flowable of int holding count of contacts pending approval. */
  private val badgeCountFlow: Flowable<Int>

  /** Flowable that indicates if the user is not registered and registration is still open. */
  private val hasNotificationsFlow: Flowable<Boolean>

  /** Flowable that indicates if office hours sessions can be reserved by the user. */
  private val isSyncingFlow: Flowable<Boolean>

  /** Flowable which indicates if user had successfully fetched at least one Experience. */
  private val hasExperiences: Flowable<Boolean>

  /** Flowable of the office hours menu title. */
  private val currentStateFlow: Flowable<MessageResource>

  /** Emits true if the user can reserve meetings. */
  private val showBadgeFlow: Flowable<Boolean>

  init {

    // Office hours show only when both the event and the wave enable them. Nothing is emitted
    // until both sources have emitted once.
    eventOfficeHoursVisibility = Flowable.combineLatest(
      selectedEvent.map { it.officeHoursEnabled }.distinctUntilChanged().observeOn(Schedulers.io()),
      eventWave.map { it.officeHoursEnabled }.distinctUntilChanged().observeOn(Schedulers.io()),
      BiFunction<Boolean, Boolean, Boolean> { eventEnabled, waveEnabled -> eventEnabled && waveEnabled }
    )

    // Check-in needs all three: registered user, event check-in and wave check-in. Nothing is
    // emitted until all three have emitted.
    canSearchFlow = Flowable.combineLatest(
      userAuthState.map { it.isRegistered }.distinctUntilChanged().observeOn(Schedulers.io()),
      selectedEvent.map { it.sessionCheckInEnabled }.distinctUntilChanged().observeOn(Schedulers.io()),
      eventWave.map { it.sessionCheckInEnabled }.distinctUntilChanged().observeOn(Schedulers.io()),
      Function3<Boolean, Boolean, Boolean, Boolean> { isSignedIn, isBadgeInEnabled, sessionCheckInEnabled ->
        isSignedIn && isBadgeInEnabled && sessionCheckInEnabled
      }
    )

    favoriteItemsFlow = eventsSubject.toFlowableLatest()

    // Repeated toggles to the same value are dropped, so openSignIn on an already hidden selection
    // emits nothing.
    loadingStateFlow = eventSelectVisibilitySubject.toFlowableLatest().distinctUntilChanged()

    versionCheckResultFlow = versionCheckSubject.toFlowableLatest()
    versionCheckFlow = recommendUpgradeSubject.toFlowableLatest()

    canShowMapFlow = termsSubject.toFlowableLatest()

    canShowScheduleFlow = signalSubject.toFlowableLatest()

    localeChanges = eventRepository.getLocaleChanges()

    actionHandlerFlow = actionHandlerSubject.toFlowableLatest()

    // True only when the user can reserve sessions and is also registered.
    isPremiumFlow = userAuthState.map { it.canReserveSessions && it.isRegistered }.distinctUntilChanged()

    // A missing wifi config on the event counts as not visible.
    isLoggedInFlow = Flowable.combineLatest(
      userAuthState.map { it.isRegistered }.distinctUntilChanged(),
      selectedEvent.map { it.wifi?.isVisible ?: false }.distinctUntilChanged(),
      BiFunction<Boolean, Boolean, Boolean> { isSignedIn, wifiVisible -> isSignedIn && wifiVisible }
    )

    // Connect needs registration plus both event-level and wave-level enablement.
    showOnboardingFlow = Flowable.combineLatest(
      userAuthState.map { it.isRegistered }.observeOn(Schedulers.io()).distinctUntilChanged(),
      selectedEvent.map { it.connectEnabled }.observeOn(Schedulers.io()).distinctUntilChanged(),
      eventWave.map { it.connectEnabled }.observeOn(Schedulers.io()).distinctUntilChanged(),
      Function3<Boolean, Boolean, Boolean, Boolean> { isSignedIn, isConnectEnabled, waveConnectEnabled ->
        isSignedIn && isConnectEnabled && waveConnectEnabled
      }
    )

    // Emits the number of pending contacts. An empty list gives 0.
    badgeCountFlow =
      contactRepository.fetchPendingContacts().getSuccessfulNonNullValue().map { it.size }

    // True only for an unregistered user while registration is still open.
    hasNotificationsFlow =
      Flowable.combineLatest(
          userAuthState.map { it.isRegistered }.distinctUntilChanged(),
          eventRepository
            .fetchCurrentEvent()
            .getSuccessfulNonNullValue()
            .map { it.registrationClosed }
            .distinctUntilChanged(),
          BiFunction<Boolean, Boolean, Boolean> { isRegistered, isRegistrationClosed ->
            !isRegistered && !isRegistrationClosed
          }
        )

    // True only if at least one office-hours session has status Unknown, office hours are visible,
    // and the user can reserve meetings. An empty session list gives false.
    isSyncingFlow =
      Flowable.combineLatest(
          scheduleRepository
            .fetchOfficeHoursSessions()
            .getSuccessfulNonNullValue()
            .map { it.any { session -> session.status == ScheduleStatus.Unknown } }
            .distinctUntilChanged(),
          eventOfficeHoursVisibility.distinctUntilChanged(),
          userAuthState.map { it.canReserveMeetings }.distinctUntilChanged(),
          Function3<Boolean, Boolean, Boolean, Boolean> {
                  firestoreData,
                  eventOfficeHoursEnabled,
                  allowedToReserveMeeting ->
                firestoreData && eventOfficeHoursEnabled && allowedToReserveMeeting
              }
        )

    // A Failure or a Success holding null both count as false.
    hasExperiences = contentRepository
      .fetchExperiences()
      .map { success -> success is Success && success.value != null }
      .distinctUntilChanged()

    currentStateFlow =
      userAuthState
        .map {
          // Only an Authenticated state with a non-null leader user picks the leaders title. Every
          // other state uses the default title.
          when (it) {
            is AuthState.Authenticated -> it.user.isLeader
            else -> false
          }
        }
        .distinctUntilChanged()
        .map {
          when (it) {
            true -> MessageResource(R.string.nav_officeHours_leadersCircle)
            else -> MessageResource(R.string.nav_officeHours)
          }
        }

    // Not deduplicated, so every auth emission is repeated even when the value is unchanged.
    showBadgeFlow = userAuthState.map { it.canReserveMeetings }

    // Listens to changes in event selected by the user.
    val filteredEvents =
      eventRepository.fetchEvents().getSuccessfulNonNullValue()
        .map { it.filter { event -> event.availableOnMobile } }
        .distinctUntilChanged()

    // This local shadows the selectedEvent property, so from here to the end of init the name
    // means the selected event id, not the EventData flowable.
    val selectedEvent = eventRepository.selectedEventId.distinctUntilChanged()

    // Keeps eventsSubject as the mobile-available events minus the selected one. Example: events
    // a, b, c with b selected publish a, c. It updates whenever either the list or the selection
    // changes.
    Flowables.combineLatest(filteredEvents, selectedEvent).distinctUntilChanged()
      .applyIOSchedulers()
      .subscribe { (events, selectedEvent) ->
        eventsSubject.onNext(events.filter { it.slug != selectedEvent })
      }
      .addTo(disposables)

    userAuthState.applyCommonSchedulers()
      .subscribe {
        // True only for an Authenticated state whose user contains PII; any other state gives
        // false. Every auth emission also clears the loading flag that openAccount and
        // refreshUserIfPiiMissing set before refreshUser.
        offlineStatusData.value = (it as? AuthState.Authenticated)?.userContainsPii == true
        loadingIndicator.value = false
      }
      .addTo(disposables)
  }

  override fun toggleEventList() {
    // Toggles the event selection: false becomes true and true becomes false. The subject starts
    // at false, so its value is never null here. Analytics fire only when the selection opens.
    var isVisible = eventSelectVisibilitySubject.value == false
    eventSelectVisibilitySubject.onNext(isVisible)
    if (isVisible) {
      analyticsManager.trackEvent(AnalyticsTracker.ConferenceLocationOpenEvent())
    }
  }

  override fun eventListVisible(): Flowable<Boolean> = loadingStateFlow

  override fun badgeCount(): Flowable<Int> = badgeCountFlow

  override fun connectEnabled(): LiveData<Boolean> = offlineStatusData

  override fun eventList(): Flowable<List<EventData>> = favoriteItemsFlow

  override fun experiencesVisible(): Flowable<Boolean> = hasExperiences

  override fun canReserveMeetings(): Flowable<Boolean> = showBadgeFlow

  override fun observeLocaleChanges(): Flowable<Unit> = localeChanges

  override fun hideEventList() {
    eventSelectVisibilitySubject.onNext(false)
  }

  override fun forcedUpgrades(): Flowable<VersionCheckResult> = versionCheckResultFlow

  override fun refreshFeed() {
    // The sync result is only logged. A failure is logged and otherwise ignored.
    scheduleRepository.calendarSyncJob()
      .applyIOSchedulers()
      .subscribe(
        { Timber.d("doCalendarSync synced events: ${it.size}") },
        { Timber.d("doCalendarSync failed") }
      )
      .addTo(disposables)
  }

  override fun openAccount() {
    val authState = userRepository.authState
    // If a signed-in user has no PII loaded, refresh the user
    if (authState is AuthState.Authenticated && !authState.userContainsPii) {
      // Loading stays true until the next userAuthState emission resets it in init.
      loadingIndicator.value = true
      userRepository.refreshUser()
    } else {
      // Navigation is sent only when no user refresh is needed.
      navigationEventsData.sendNull()
    }
  }

  override fun officeHoursVisible(): Flowable<Boolean> = isSyncingFlow

  override fun startSignIn() {
    // The sign-in intent is published only when logOutIfNetworkConnected returns true.
    if (logOutIfNetworkConnected(networkManager, userRepository)) {
      authIntentSubject.onNext(authIntent)
    }
  }

  override fun switchEvent(event: EventData) {
    Timber.d("Event selected: ${event.slug}")

    analyticsManager.trackEvent(AnalyticsTracker.ConferenceLocationSelectedEvent(event.location))

    showAlert(
      DisplayDialog(
        MessageResource(R.string.selectEvent_sameLanguageAlert_body, arrayOf(event.location)),
        titleResource = MessageResource(R.string.selectEvent_alert_title),
        dialogAction = { isPrimaryActionPressed ->
          if (isPrimaryActionPressed) {
            // Persisting the selection is asynchronous, and the user refresh runs only after it
            // completes. The two emissions below do not wait for it.
            eventRepository.setSelectedEventId(event.slug)
              .applyIOSchedulers()
              .subscribe { userRepository.refreshUser(true) }
              .addTo(disposables)
            // Hides the selection and signals the schedule right away, and only when the primary
            // dialog action was pressed.
            eventSelectVisibilitySubject.onNext(false)
            signalSubject.onNext(true)
          }
        }
      )
    )
  }

  /**
   * Repeated identical loading values are suppressed. Each call builds a new LiveData.
   */
  override fun profileRefreshing(): LiveData<Boolean> {
    return Transformations.distinctUntilChanged(loadingIndicator)
  }

  override fun onboardingNeeded(): Flowable<Boolean> = canShowMapFlow

  override fun feedsTabRequests(): Flowable<Boolean> = canShowScheduleFlow

  override fun getSignInIntent(): Flowable<Intent> = signInIntentFlowable

  override fun navigationEvents(): SingleEventLiveData<Unit> = navigationEventsData

  override fun checkVersion() {
    versionRepository.versionCheck()
      .applyIOSchedulers()
      .subscribe { result ->
        when (result) {
          is Success -> {
            // ForceUpgrade is always forwarded, regardless of the interval. UpToDate emits nothing
            // on either subject.
            when (result.value as VersionCheckResult) {
              is ForceUpgrade -> versionCheckSubject.onNext(result.value)
              is RecommendUpgrade -> {
                // A RecommendUpgrade is emitted only after the interval has elapsed. The timestamp
                // is not updated here; until updateLastRecommendUpgradeTimeStamp runs, every check
                // emits again.
                if (shouldRecommendUpgrade()) recommendUpgradeSubject.onNext(result.value)
              }
              is UpToDate -> {

              }
            }
          }
          is Failure -> {
            Timber.d("ERROR_FIREBASE failed to fetch version document or parsing the data.")
            // A failed or unparsable version check is logged and shown as the generic error
            // dialog. Neither upgrade subject emits.
            showAlert(DisplayDialog.showError())
          }
        }
      }
      .addTo(disposables)
  }

  override fun recommendedUpgrades(): Flowable<VersionCheckResult> = versionCheckFlow

  override fun registerVisible(): Flowable<Boolean> = hasNotificationsFlow

  override fun canReserveSessions(): Flowable<Boolean> = isPremiumFlow

  override fun sessionCheckInVisible(): Flowable<Boolean> = canSearchFlow

  override fun selectedItem(): Flowable<EventData> = selectedEvent

  override fun wifiVisible(): Flowable<Boolean> = isLoggedInFlow

  override fun connectVisible(): Flowable<Boolean> = showOnboardingFlow

  override fun observeAuthState(): Flowable<AuthState> =
    userAuthState

  fun shouldRecommendUpgrade(): Boolean {
    val recommendUpgradeInterval = versionRepository.recommendUpgradeInterval
    val lastRecommendUpgradeTimeStamp = versionRepository.lastRecommendUpgradeTimeStamp()
    val currentTimeInMilliSeconds = System.currentTimeMillis()
    // Elapsed milliseconds since the last recommendation, compared against the interval in the
    // same unit. Example: now 1,000,000, last 400,000, interval 500,000 gives 600,000 >= 500,000,
    // so true.
    val time = currentTimeInMilliSeconds - lastRecommendUpgradeTimeStamp
    return (time >= recommendUpgradeInterval)
  }

  override fun checkOnboardingNeeded() {
    Singles.zip(
        userRepository.hasAcceptedTermsOfService().firstOrError(),
        eventRepository
          .selectedEventId
          .firstOrError()
      )
      .applyIOSchedulers()
      .subscribe { (hasAcceptedTerms, eventId) ->
        if (!hasAcceptedTerms || eventId.isEmpty()) {
          // Emits only true, never false. It emits when terms are not accepted or no event id is
          // selected. Each source is read once via firstOrError.
          termsSubject.onNext(true)
        }
      }
      .addTo(disposables)
  }

  override fun refreshUserIfPiiMissing() {
    val authState = userRepository.authState

    // If a signed-in user has no PII loaded, refresh the user
    if (authState is AuthState.Authenticated && !authState.userContainsPii) {
      // As in openAccount, the flag is cleared by the auth subscriber in init. No navigation
      // event is sent here.
      loadingIndicator.value = true
      userRepository.refreshUser()
    }
  }

  override fun officeHoursTitle(): Flowable<MessageResource> = currentStateFlow

  override val viewModel: AlertViewModel get() = asyncDataRequesterController

  override fun actionHandler():
    Flowable<(navigateToInactiveConfirmation: Boolean, navigator: Navigator?) -> Unit> = actionHandlerFlow

  override fun updateLastRecommendUpgradeTimeStamp() {
    versionRepository.updateLastRecommendUpgradeTimeStamp()
  }
}
