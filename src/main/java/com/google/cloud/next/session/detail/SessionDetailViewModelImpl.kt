/*
 * Loads one session by id and turns it into streams and LiveData for the detail screen, and runs
 * the screen's schedule, bookmark and other actions. setSessionId feeds a BehaviorSubject, and
 * sessionDetail and userSession switch to fresh fetches for each new id and replay the last value
 * to later subscribers. Most observe properties derive from those two. userSession also caches its
 * latest value in currentSession, which the click handlers read, so most actions do nothing until
 * that data has loaded. Actions that need an account check the cached authState and ask for
 * sign-in through loginRequests instead of running.
 */
package com.google.cloud.next.session.detail

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplaySnackbar
import com.google.cloud.next.appbar.DisplayToast
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.map.VenueDataSource
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.NotFoundError
import com.google.cloud.next.result.SessionShareData
import com.google.cloud.next.result.ShareData
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.schedule.SessionDetailInfoData
import com.google.cloud.next.schedule.SessionStatus
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.session.detail.SessionDetailViewModel.ButtonState
import com.google.cloud.next.sessions.BookingResult
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionReservation
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.speakers.list.SessionAdapter
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import com.google.common.base.Optional
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.net.URLEncoder
import javax.inject.Inject

/**
 * The session detail screen: one session (set through [setSessionId]) with its info, speakers,
 * related sessions and map image, and the schedule, bookmark, survey, Q&A, video, location and
 * share actions. Each one-shot navigation goes out on its own stream, which SessionDetailFragment
 * hands to the navigator.
 */
class SessionDetailViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val sessionRepository: SessionRepository,
    private val scheduleRepository: SessionApi,
    private val speakerRepository: SpeakerRepository,
    private val userRepository: UserRepository,
    private val venueDataSource: VenueDataSource,
    private val eventRepository: EventRepository,
    private val signInIntent: Intent,
    private val networkManager: WifiConnector,
    private val preferencesManager: UserPreferences,
    private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), SessionDetailViewModel {

    override val viewModel: AlertViewModel get() = asyncDataRequesterController

    /**
     * Title and menu are set once at construction, and nothing here writes them again.
     */
    override val title: LiveData<Int> = MutableLiveData(R.string.global_empty)
    override val menu: LiveData<Int> = MutableLiveData(R.menu.session_detail)

    /**
     * Keeps only the latest id. distinctUntilChanged stops a repeated id from refetching
     * everything.
     */
    private val sessionId = BehaviorSubject.create<String>()
    private val sessionIdFlowable = sessionId.toFlowableLatest().distinctUntilChanged()

    /** The latest user view of the session; the actions read it. */
    private var currentSession: UserSessionData? = null
    @Volatile
    private var authState: AuthState = AuthState.Unauthenticated
    /**
     * Set only as a side effect of observeIsBookmarked, so it stays false unless that stream is
     * subscribed. onBookmarkClicked reads it to choose between add and remove.
     */
    private var isBookmarked = false

    /**
     * replay(1).autoConnect() shares one fetch with every derived stream. The first subscriber
     * starts it, and later subscribers get the last value at once.
     */
    private val sessionDetail = sessionIdFlowable
        .switchMap { sessionRepository.fetchSession(it) }
        .doOnNext {
            // A missing session closes the screen; any other failure shows the error state.
            if (it is Failure) {
                errorVisible.postValue(true)
                if (it.nextError is NotFoundError) closeSubject.onNext(true)
            }
        }
        .getSuccessfulNonNullValue()
        .replay(1).autoConnect()

    /**
     * doOnNext sits after getSuccessfulNonNullValue, so currentSession, the header and the error
     * flag change only on values that pass it. Such a value clears an error that sessionDetail
     * flagged.
     */
    private val userSession = sessionIdFlowable
        .switchMap { scheduleRepository.fetchUserSessionDataForId(it) }
        .getSuccessfulNonNullValue()
        .doOnNext {
            currentSession = it
            header.postValue(it.session.name)
            errorVisible.postValue(false)
        }
        .replay(1).autoConnect()

    /**
     * Each request is a callback that takes the user's answer and a navigator. requestSignIn is
     * the only producer.
     */
    private val loginRequests = PublishSubject.create<(Boolean, Navigator?) -> Unit>()
    private val bookmarkAnnouncements = PublishSubject.create<MessageResource>()
    /**
     * Shared by openUrl and onPlayVideoClicked, which both reach the view through
     * observeVideoUrls.
     */
    private val urlsToLaunch = PublishSubject.create<String>()
    private val speakerSelections = PublishSubject.create<String>()
    private val sessionSelections = PublishSubject.create<String>()
    private val conflictAlerts = PublishSubject.create<ScheduleConflictAlertData>()
    private val closeSubject = PublishSubject.create<Boolean>()
    /**
     * Seeded with false, so every subscriber gets the current flag at once. It is set true before
     * each schedule request and false in doFinally.
     */
    private val schedulingInProgress = BehaviorSubject.createDefault(false)
    private val shares = PublishSubject.create<ShareData>()
    private val locations = PublishSubject.create<String>()
    private val surveyArguments = PublishSubject.create<Bundle>()
    private val webViewArguments = PublishSubject.create<Bundle>()

    private val header = MutableLiveData<String>()
    /**
     * Set false while a bookmark request runs and true again when it ends.
     */
    private val bookmarkEnabled = MutableLiveData(true)
    private val checkInAvailable = MutableLiveData(false)
    private val errorVisible = MutableLiveData(false)

    init {
        // authState stays Unauthenticated until the first emission, so an early tap asks for
        // sign-in.
        userRepository.userAuthStateFlowable.applyIOSchedulers()
            .subscribe { authState = it }
            .addTo(disposables)
        // Check-in is offered for a registered user at an event that has session check-in on.
        Flowables.combineLatest(
            userRepository.userAuthStateFlowable,
            eventRepository.fetchCurrentEvent().getSuccessfulNonNullValue()
        ) { auth, event -> auth.isRegistered && event.sessionCheckInEnabled }
            .applyCommonSchedulers()
            .subscribe { checkInAvailable.value = it }
            .addTo(disposables)
    }

    /**
     * Each new distinct id restarts every derived fetch through switchMap, and results for the old
     * id are dropped.
     */
    override fun setSessionId(sessionId: String) {
        this.sessionId.onNext(sessionId)
    }

    override val isLoggedIn: Boolean
        get() = authState is AuthState.Authenticated

    /** Sharing is offered once the session has loaded and it does not restrict sharing. */
    override val isShareAllowed: Boolean
        get() = currentSession?.session?.restrictShare == false

    /**
     * A new chain is built on every get. This one and observeIsEnabled both report whether the
     * user is authenticated.
     */
    override val observeIsVisible: Flowable<Boolean>
        get() = userRepository.userAuthStateFlowable.map { it is AuthState.Authenticated }

    override val observeVideoUrls: Flowable<String>
        get() = urlsToLaunch.toFlowableLatest()

    override val observeSelectedSessionId: Flowable<String>
        get() = sessionSelections.toFlowableLatest()

    override val observeHeader: LiveData<String>
        get() = header

    /** (survey shown, rating still open, Q&A shown) */
    override val observeSurveyButtons: Flowable<Triple<Boolean, Boolean, Boolean>>
        get() = userSession.map { data ->
            val scheduled = data.status as? ScheduleStatus.Scheduled
            // Example: when attendance is required, the survey shows only for a scheduled session
            // the user has scanned into. Without that requirement, scheduling is not needed.
            val surveyShown = data.session.surveyAvailable && data.session.surveyId.isNotBlank() &&
                (!data.session.surveyRequiresAttendance || scheduled?.hasScannedIn == true)
            val qaShown = data.session.isDoryOpen && data.session.doryUrl.isNotBlank()
            // The middle flag is true unless a scheduled session reports the survey done, so an
            // unscheduled session counts as still open.
            Triple(surveyShown, scheduled?.surveyCompleted != true, qaShown)
        }

    override val observeSessionDetail: Flowable<UserSessionData>
        get() = userSession

    override val observeSelectedSpeakerId: Flowable<String>
        get() = speakerSelections.toFlowableLatest()

    override val observeMapLocation: Flowable<String>
        get() = locations.toFlowableLatest()

    /** No action of this screen opens a custom tab: Q&A opens the web page screen ([observeWebViewArguments]). */
    override val observeCustomTabUrls: Flowable<String>
        get() = Flowable.never()

    override val observeDescription: Flowable<String>
        get() = userSession.map { it.session.summary }

    override val observeSessionInfo: Flowable<SessionDetailInfoData>
        get() = sessionDetail.map { it.getInfoData() }

    /**
     * Each loaded session refetches its speakers. sorted() uses the natural order of
     * SpeakerListItemData.
     */
    override val observeSpeakers: Flowable<List<SpeakerListItemData>>
        get() = sessionDetail
            .switchMap { speakerRepository.fetchSpeakers(it.speakers) }
            .getSuccessfulNonNullValue()
            .map { speakers ->
                speakers.map { it.mapToSpeakerListItemData(displayColorImageSetting = eventRepository.displayColorImageSetting) }
                    .sorted()
            }

    override val observeRelatedSessions: Flowable<List<SessionAdapter.SessionListItem>>
        get() = sessionDetail
            .switchMap { scheduleRepository.fetchUserSessionDataForIds(it.related_sessions) }
            .getSuccessfulNonNullValue()
            .map { SessionAdapter.buildListItems(it) }

    override val observeConflictAlerts: Flowable<ScheduleConflictAlertData>
        get() = conflictAlerts.toFlowableLatest()

    override val observeShareData: Flowable<ShareData>
        get() = shares.toFlowableLatest()

    /**
     * A blank location id yields an absent image without a fetch. distinctUntilChanged skips
     * refetching when the user data changes but the location does not.
     */
    override val observeMapImage: Flowable<Optional<String>>
        get() = userSession
            .map { it.session.locationId }
            .distinctUntilChanged()
            .switchMap { locationId ->
                if (locationId.isBlank()) Flowable.just(Optional.absent())
                else venueDataSource.fetchLocationImage(locationId)
            }

    /**
     * Depends only on the id, not on sessionDetail, so bookmark state can arrive before the
     * session loads.
     */
    override val observeIsBookmarked: Flowable<Boolean>
        get() = sessionIdFlowable
            .switchMap { scheduleRepository.isSessionBookmarked(it) }
            .getSuccessfulNonNullValue()
            .doOnNext { isBookmarked = it }

    override val observeHasVideo: Flowable<Boolean>
        get() = userSession.map { it.session.getPrimaryMedia() != null }

    override val observeCloseRequests: Flowable<Boolean>
        get() = closeSubject.toFlowableLatest()

    override val observeButtonState: Flowable<ButtonState>
        get() = userSession.map { data ->
            val session = data.session
            val available = session.seatingAvailability != SessionStatus.FULL
            // The first matching branch wins, so a scheduled session always gets Remove. Example:
            // an unscheduled full bootcamp gives Purchase(false), and an unscheduled full
            // open-capacity session gives Add(true).
            when {
                data.status is ScheduleStatus.Scheduled -> ButtonState.Remove(true)
                session.isBootcamp -> ButtonState.Purchase(available)
                session.openCapacity -> ButtonState.Add(true)
                session.isReservable -> ButtonState.Reserve(available)
                else -> ButtonState.HiddenState
            }
        }

    override val observeDialogRequests: Flowable<(Boolean, Navigator?) -> Unit>
        get() = loginRequests.toFlowableLatest()

    override val observeSchedulingInProgress: Flowable<Boolean>
        get() = schedulingInProgress.toFlowableLatest()

    override val observeBookmarkEnabled: LiveData<Boolean>
        get() = bookmarkEnabled

    override val observeSurveyArguments: Flowable<Bundle>
        get() = surveyArguments.toFlowableLatest()

    override val observeIsRefreshing: LiveData<Boolean> = MutableLiveData(false)

    override val observeErrorVisible: LiveData<Boolean>
        get() = errorVisible

    override val observeBookmarkAnnouncements: Flowable<MessageResource>
        get() = bookmarkAnnouncements.toFlowableLatest()

    override val observeWebViewArguments: Flowable<Bundle>
        get() = webViewArguments.toFlowableLatest()

    override val observeIsEnabled: Flowable<Boolean>
        get() = userRepository.userAuthStateFlowable.map { it is AuthState.Authenticated }

    override val observeCheckInAvailable: LiveData<Boolean>
        get() = checkInAvailable

    /** Asks a signed-out user to sign in; a yes opens the sign-in screen. */
    private fun requestSignIn() {
        // When the navigator is null, a yes does nothing.
        loginRequests.onNext { yes, navigator -> if (yes) navigator?.startIntent(signInIntent) }
    }

    /** The primary action: adds the session to the schedule, or removes it when it is on it. */
    override fun onPrimaryActionClicked() {
        // Does nothing until userSession has delivered data.
        val data = currentSession ?: return
        if (!isLoggedIn) {
            requestSignIn()
            return
        }
        // A scheduled session is removed. Any other session is added with no replacements.
        if (data.status is ScheduleStatus.Scheduled) removeFromSchedule(data) else addToSchedule(data, emptyList())
    }

    /**
     * Calls replaceSessionInSchedule only when there are ids to replace. The conflict dialog's
     * confirm calls back here with those ids, so a new conflict opens another dialog.
     */
    private fun addToSchedule(data: UserSessionData, replacedSessionIds: List<String>) {
        schedulingInProgress.onNext(true)
        val reservation = SessionReservation(data.session.sessionId)
        val booking = if (replacedSessionIds.isEmpty()) scheduleRepository.addSessionToSchedule(reservation)
        else scheduleRepository.replaceSessionInSchedule(reservation, replacedSessionIds)
        // doFinally clears the in-progress flag after success, error and disposal alike.
        booking.applyCommonSchedulers()
            .doFinally { schedulingInProgress.onNext(false) }
            .subscribe({ result ->
                when (result) {
                    is BookingResult.Success ->
                        showAlert(DisplaySnackbar(MessageResource(R.string.sessions_detail_sessionAddedSnackBar)))
                    // Confirming replaces the conflicting sessions with this one.
                    is BookingResult.Conflict -> conflictAlerts.onNext(
                        ScheduleConflictAlertData(
                            titleStringRes = R.string.sessions_conflictAlert_title,
                            startTextStringRes = R.string.sessions_conflictAlert_body1,
                            confirmButtonTitleStringRes = R.string.sessions_conflictAlert_positiveButton,
                            cancelButtonTitleStringRes = R.string.global_cancel,
                            conflictingSessions = result.conflictingSessions.map { it.session },
                            confirmAction = {
                                addToSchedule(data, result.conflictingSessions.map {
                                    if (it.deleteId.isNotBlank()) it.deleteId else it.session.sessionId
                                })
                            },
                            sessionIdToAdd = data.session.sessionId
                        )
                    )
                    is BookingResult.Failure -> showAlert(DisplayToast(MessageResource(R.string.error_general)))
                }
            }, { showAlert(DisplayToast(MessageResource(R.string.error_general))) })
            .addTo(disposables)
    }

    private fun removeFromSchedule(data: UserSessionData) {
        schedulingInProgress.onNext(true)
        // Removes by deleteId, or by session id when deleteId is blank. A success shows no
        // message.
        scheduleRepository.removeSessionFromSchedule(data.deleteId.ifBlank { data.session.sessionId })
            .applyCommonSchedulers()
            .doFinally { schedulingInProgress.onNext(false) }
            .subscribe({ result ->
                if (result is Failure) showAlert(DisplayToast(MessageResource(R.string.error_general)))
            }, { showAlert(DisplayToast(MessageResource(R.string.error_general))) })
            .addTo(disposables)
    }

    /** The bookmark button: toggles the bookmark and announces the new state. */
    override fun onBookmarkClicked() {
        // sessionId.value is null before setSessionId, so a tap then does nothing.
        val id = sessionId.value ?: return
        if (!isLoggedIn) {
            requestSignIn()
            return
        }
        bookmarkEnabled.value = false
        // Captures the state before the request, so the announcement matches the action actually
        // sent.
        val bookmarked = isBookmarked
        val request = if (bookmarked) scheduleRepository.removeSessionFromBookmarks(id)
        else scheduleRepository.addSessionToBookmarks(id)
        // doFinally enables the button again whether the request succeeds, fails or is disposed.
        request.applyCommonSchedulers()
            .doFinally { bookmarkEnabled.value = true }
            .subscribe({ result ->
                if (result is Success) {
                    bookmarkAnnouncements.onNext(MessageResource(
                        if (bookmarked) R.string.sessions_bookmarkButton_unselected
                        else R.string.sessions_bookmarkButton_selected))
                } else {
                    showAlert(DisplayToast(MessageResource(R.string.error_general)))
                }
            }, { showAlert(DisplayToast(MessageResource(R.string.error_general))) })
            .addTo(disposables)
    }

    override fun onShareClicked() {
        val data = currentSession ?: return
        // Sharing needs both loaded session data and a current event. Without either one, the tap
        // does nothing.
        val event = EventRepository.currentEvent.orNull() ?: return
        shares.onNext(SessionShareData(event, data.session))
    }

    /** The location button and the map preview: shows the session's location on the map. */
    override fun onLocationClicked() {
        // A missing or blank location id emits nothing.
        currentSession?.session?.locationId?.takeIf { it.isNotBlank() }?.let { locations.onNext(it) }
    }

    /** The play button: opens the session's video. */
    override fun onPlayVideoClicked() {
        // A session without primary media, or whose media has no url, emits nothing.
        currentSession?.session?.getPrimaryMedia()?.url?.let { urlsToLaunch.onNext(it) }
    }

    /** The rate button: opens the survey for this session. */
    override fun onRateClicked() {
        val session = currentSession?.session ?: return
        // The survey screen receives the session id and the time id under these keys.
        surveyArguments.onNext(bundleOf("session_id" to session.sessionId, "session_time_id" to session.timeId))
    }

    /** The Q&A button: opens the session's Q&A page in the web page screen, signed in with the user's ID token. */
    override fun onQuestionsClicked() {
        // A missing or blank Q&A url ignores the tap before sign-in is even checked.
        val doryUrl = currentSession?.session?.doryUrl?.takeIf { it.isNotBlank() } ?: return
        if (!isLoggedIn) {
            requestSignIn()
            return
        }
        // A user with no email gives an empty string.
        val email = (authState as? AuthState.Authenticated)?.user?.email.orEmpty()
        // Takes the first non-blank token and then completes. The format arguments are, in order,
        // the token, the URL-encoded doryUrl and the email.
        userRepository.fetchUserAuthToken().filter { it.isNotBlank() }.firstElement()
            .subscribe { token -> openWebView(AppConfig.DORY_QA_URL.format(token, URLEncoder.encode(doryUrl, "UTF-8"), email)) }
            .addTo(disposables)
    }

    override fun onSessionSelected(sessionId: String) {
        // The analytics event is sent before the selection is emitted, and the same holds for
        // speakers.
        analyticsManager.trackEvent(AnalyticsTracker.SessionSelectedEvent())
        sessionSelections.onNext(sessionId)
    }

    override fun onSpeakerSelected(speakerId: String) {
        analyticsManager.trackEvent(AnalyticsTracker.SpeakerSelectedEvent())
        speakerSelections.onNext(speakerId)
    }

    override fun openWebView(destination: String) {
        webViewArguments.onNext(bundleOf(AppConfig.INTENT_WEB_VIEW_URL to destination))
    }

    override fun openUrl(url: String) {
        urlsToLaunch.onNext(url)
    }

    override fun showToast(message: String) {
        // The raw message is passed as the single argument of a placeholder string resource.
        showAlert(DisplayToast(MessageResource(R.string.global_placeholder, arrayOf(message))))
    }
}
