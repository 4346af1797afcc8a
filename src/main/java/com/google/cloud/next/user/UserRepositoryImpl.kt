/*
 * Holds the app's view of the signed-in user and pushes it out as RxJava streams built on
 * BehaviorSubjects. Firebase auth and ID-token listeners feed an auth state and a token. A sign-in
 * reloads the user from the API once an event id is known, or falls back to user data stored in
 * preferences. Subscriptions opened in init follow that auth state to store user data, report
 * analytics and subscribe or unsubscribe FCM topics for the selected event. Filter ids and search
 * histories are kept in preferences and in matching subjects, always written to preferences before
 * the subject emits.
 */
package com.google.cloud.next.user

import android.content.Context
import android.os.Environment
import com.firebase.ui.auth.AuthUI
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.contact.ContactService
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.content.UserData
import com.google.cloud.next.result.ErrorEventBus
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.FirebaseError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.UnauthenticatedError
import com.google.cloud.next.result.UnauthorizedError
import com.google.cloud.next.util.*
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function5
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import java.io.File
import javax.inject.Inject

/**
 * eventBus is only used in init to sign the user out on UnauthorizedError events and is not kept
 * as a field.
 */
class UserRepositoryImpl @Inject constructor(
        private val apiClient: ContactService,
        private val firebaseAuth: FirebaseAuth,
        private val preferencesManager: UserPreferences,
        private val analyticsManager: AnalyticsTracker,
        eventBus: ErrorEventBus,
        private val applicationContext: Context
) : UserRepository {

    /**
     * Every subscription this class opens is added here, including the one per ID-token change and
     * one per loadUserFromAPI call; it is public, so clearing it from outside stops the token,
     * event, analytics and topic pipelines.
     */
    val disposables = CompositeDisposable()

    /**
     * Latest event id seen on the preferences stream and read by the FCM topic code; it stays null
     * until that stream first emits.
     */
    private var selectedEventId: String? = null

    // reactive sources
    private val _userAuthState = BehaviorSubject.createDefault<AuthState>(getInitialUserAuthState())
    /**
     * The subject is seeded by getInitialUserAuthState, so subscribers get the stored user or
     * Guest at once, before Firebase reports anything.
     */
    override val userAuthStateFlowable: Flowable<AuthState> = _userAuthState.toFlowableLatest()
    /**
     * The list is emitted again only when it changes, so a reload of the same user does not
     * re-emit the same attendee types.
     */
    override val attendeeTypeFlowable: Flowable<List<AttendeeTypeData>> = userAuthStateFlowable
            .map { it.attendeeTypes }
            .distinctUntilChanged()
    /**
     * Starts as the empty string, which also stands for no signed-in user or a failed token fetch.
     */
    internal val _authToken = BehaviorSubject.createDefault<String>("")
    /**
     * Repeated ID-token callbacks that carry the same token do not notify subscribers.
     */
    private val authToken: Flowable<String> = _authToken.toFlowableLatest().distinctUntilChanged()
    /**
     * Seeded from preferences; every mutator below writes preferences first and then emits, so
     * both stay in step.
     */
    private val _selectedSessionFilterIds = BehaviorSubject.createDefault<Set<String>>(preferencesManager.selectedSessionFilterIds)
    private val selectedSessionFilterIdsFlowable: Flowable<Set<String>> = _selectedSessionFilterIds.toFlowableLatest().distinctUntilChanged()
    private val _selectedSpeakerFilterIds = BehaviorSubject.createDefault<Set<String>>(preferencesManager.selectedSpeakerFilterIds)
    private val selectedSpeakerFilterIdsFlowable: Flowable<Set<String>> = _selectedSpeakerFilterIds.toFlowableLatest().distinctUntilChanged()
    /**
     * Unlike the filter ids, the histories have no distinctUntilChanged, so setting an equal list
     * still emits.
     */
    private val _sessionSearchHistory = BehaviorSubject.createDefault<List<String>>(preferencesManager.sessionSearchHistory)
    private val sessionSearchHistory: Flowable<List<String>> = _sessionSearchHistory.toFlowableLatest()
    private val _speakerSearchHistory = BehaviorSubject.createDefault<List<String>>(preferencesManager.speakerSearchHistory)
    private val speakerSearchHistory: Flowable<List<String>> = _speakerSearchHistory.toFlowableLatest()
    private val _sponsorSearchHistory = BehaviorSubject.createDefault<List<String>>(preferencesManager.sponsorSearchHistory)
    private val sponsorSearchHistory: Flowable<List<String>> = _sponsorSearchHistory.toFlowableLatest()
    private val _faqSearchHistory = BehaviorSubject.createDefault<List<String>>(preferencesManager.faqSearchHistory)
    private val faqSearchHistory: Flowable<List<String>> = _faqSearchHistory.toFlowableLatest()
    /**
     * Audience types whose FCM topics were last subscribed; they are unsubscribed on the next auth
     * change. They are set only when an authenticated user with notifications on is subscribed,
     * and cleared for Guest.
     */
    private var attendeeTypes: List<AttendeeTypeData> = listOf()

    /**
     * A stored user gives Authenticated with false as the second argument, and none gives Guest;
     * true is passed only for user data just returned by the API in loadUserFromAPI and
     * updateUser.
     */
    private fun getInitialUserAuthState(): AuthState {
        val authPreferences = preferencesManager.getUserData()
        return if (authPreferences != null) AuthState.Authenticated(authPreferences, false)
               else AuthState.Guest
    }

    init {
        // Observe user authentication
        Timber.d("Adding AuthStateListener to Firebase.")
        // Each Firebase sign-in or sign-out runs onAuthStateChanged.
        firebaseAuth.addAuthStateListener { onAuthStateChanged() }
        // On each ID-token change the current token is fetched again and pushed to both _authToken
        // and the API client; this opens a new subscription in disposables every time.
        firebaseAuth.addIdTokenListener {
            getAuthTokenForCurrentUser()
                    .applyIOSchedulers()
                    .subscribe { authTokenResult ->
                        val authToken = if (authTokenResult is Success) authTokenResult.value ?: "" else ""
                        // A Success holding null and any Failure both become the empty string
                        // here.
                        _authToken.onNext(authToken)
                        apiClient.setFirebaseToken(authToken)
                    }.addTo(disposables)
        }

        // Keeps selectedEventId and the API client's event slug in step with preferences.
        preferencesManager.selectedEventIdFlowable
                .applyIOSchedulers()
                .subscribe {
                    selectedEventId = it
                    apiClient.setEventSlug(it)
                }.addTo(disposables)

        // Observe user authstate for analytics
        userAuthStateFlowable
                .applyIOSchedulers()
                .subscribe {
                    // Authenticated stores a copy of the user without details, which is what
                    // getInitialUserAuthState reads on the next launch; Guest clears it, so the
                    // next launch starts as Guest; Unauthenticated changes nothing.
                    when(it) {
                        is AuthState.Authenticated -> {
                            // authenticated user
                            preferencesManager.setUserData(it.user.copyWithoutDetails())
                            analyticsManager.trackSignedIn(true)
                            // Attendee types are reported only for registered users, otherwise
                            // null.
                            analyticsManager.trackAttendeeType(if (it.user.isRegistered) it.user.attendeeTypes else null)
                            analyticsManager.trackNetworkShare(it.user.sharePreferences)
                            // blockingFirst waits until all five settings preferences have emitted
                            // once, because fetchUserSettings combines them.
                            analyticsManager.trackSettings(fetchUserSettings().blockingFirst())
                        }
                        is AuthState.Guest -> {
                            // guest user
                            preferencesManager.setUserData(null)
                            analyticsManager.trackSignedIn(false)
                            analyticsManager.trackAttendeeType(null)
                            analyticsManager.trackNetworkShare(null)
                        }
                        is AuthState.Unauthenticated -> {}
                    }
                }.addTo(disposables)

        // Started from init, so topic syncing begins when the repository is built.
        initUserFcmSubscriptions()

        // account logout handling
        eventBus.errorEvent()
                .filter { it is UnauthorizedError }
                .applyIOSchedulers()
                .subscribe { logOutUser(false) }
                .addTo(disposables)
    }

    /**
     * check our firebase Auth to see if we can fetch the access token
     * returns an empty string (instead of null) if the token is missing
     */
    private fun getAuthTokenForCurrentUser(forceRefresh: Boolean = false): Single<Result<String>> {
        // The Single never reports a missing user as an error: that case and a failed task both
        // arrive as a Failure via onSuccess. onError is used only when setting up the call throws.
        return Single.create { emitter ->
            try {
                if (!emitter.isDisposed) {
                    val firebaseUser = firebaseAuth.currentUser
                    if (firebaseUser != null) {
                        // forceRefresh is passed through to Firebase; the default false allows a
                        // cached token.
                        firebaseUser.getIdToken(forceRefresh)
                                .addOnCompleteListener { task ->
                                    try {
                                        // task.result throws when the task failed, which the catch
                                        // turns into Failure; a result without a token becomes
                                        // Success(""), so callers must treat "" as no token.
                                        val firebaseToken = task.result?.token ?: ""
                                        emitter.onSuccess(Success(firebaseToken))
                                        Timber.d("Firebase token fetched")
                                    } catch (e: Exception) {
                                        emitter.onSuccess(Failure(FirebaseError(e)))
                                    }
                                }
                    } else {
                        emitter.onSuccess(Failure(FirebaseError(java.lang.Error("Unable to fetch user."))))
                    }
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    /**
     * fetches the fcm token for the device
     */
    private fun getFcmToken(): Single<String> {
        // Every outcome of the instance-id task, including failure, is delivered as a success
        // value; a failure becomes "". Callers therefore never see an FCM-token error from the
        // task.
        return Single.create { emitter ->
            try {
                if (!emitter.isDisposed) {
                    FirebaseInstanceId.getInstance().instanceId
                            .addOnCompleteListener { task ->
                                // Get new Instance ID token
                                try {
                                    emitter.onSuccess(task.result?.token
                                            ?: "")
                                } catch (e: Exception) {
                                    emitter.onSuccess("")
                                }
                            }
                }

            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
    }

    /**
     * subscribes or unsubscribes to the appropriate fcm topic names
     * depending on the state of the user
     */
    private fun initUserFcmSubscriptions() {
        // distinctUntilChanged on each input means combineLatest below re-runs only on a real
        // change.
        val allowNotificationsFlowable = preferencesManager.allowNotificationFlowable.distinctUntilChanged()
        val allowGeneralNotificationsFlowable = preferencesManager.allowGeneralNotificationFlowable.distinctUntilChanged()
        val userAuthStateFlowable = this.userAuthStateFlowable

        // subscribe to eventId, audience, and general push notification topics
        Flowables.combineLatest(userAuthStateFlowable, allowNotificationsFlowable, allowGeneralNotificationsFlowable)
                .distinctUntilChanged()
                .applyIOSchedulers()
                .subscribe { (authState, allowNotifications, allowGeneralNotifications) ->
                    when (authState) {
                        is AuthState.Authenticated -> {
                            // Copied into a local so the null check holds for both blocks, because
                            // another subscription can reassign selectedEventId at any time.
                            val currentEventId = selectedEventId
                            // authenticated user
                            if (currentEventId != null && attendeeTypes.isNotEmpty()) {
                                // Old audience topics are dropped before the current ones are
                                // added. Example: event "e1", remembered [a, b], new [b, c]
                                // unsubscribes audience_e1_a and audience_e1_b, then subscribes
                                // audience_e1_b and audience_e1_c.
                                for (type in attendeeTypes) {
                                    // Event "e1" and a type with value "x" give the topic
                                    // "audience_e1_x".
                                    val topic = String.format("audience_%s_%s", currentEventId, type.value)
                                    Timber.d("Unsubscribing from FCM topic: $topic")
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                                }
                            }

                            if (currentEventId != null) {
                                if (allowNotifications) {
                                    // We use the user's multiple attendee types to subscribe to
                                    for (type in authState.attendeeTypes) {
                                        val topic = String.format("audience_%s_%s", currentEventId, type.value)
                                        Timber.d("Subscribing to FCM topic: $topic")
                                        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                                    }
                                    // Remembered only when topics were actually subscribed, so the
                                    // next cleanup removes exactly those.
                                    attendeeTypes = authState.attendeeTypes
                                }
                            }
                        }
                        is AuthState.Guest -> {
                            // guest user
                            if (selectedEventId != null) {
                                // A guest is unsubscribed from the "general" audience topic and
                                // from every remembered type for the current event.
                                val topic = String.format("audience_%s_%s", selectedEventId, "general")
                                Timber.d("Unsubscribing from FCM topic: $topic")
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                                for (type in attendeeTypes) {
                                    val audienceTopic = String.format("audience_%s_%s", selectedEventId, type.value)
                                    Timber.d("Unsubscribing from FCM topic: $audienceTopic")
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(audienceTopic)
                                }
                                // Cleared so that a later sign-in has no stale topics to remove.
                                attendeeTypes = listOf()
                            }
                        }
                        is AuthState.Unauthenticated -> {}
                    }

                    // Runs for every auth state, including Unauthenticated: the event topic
                    // follows only the master switch, e.g. event "e1" gives "event_e1".
                    updateFcmTopic(selectedEventId, "event_%s", allowNotifications)
                    // Announcements need both switches on; master true and general false
                    // unsubscribes "e1_settings_announcements".
                    val allowGeneralNotificationsValue = allowNotifications && allowGeneralNotifications
                    updateFcmTopic(selectedEventId, "%s_settings_announcements", allowGeneralNotificationsValue)
                }.addTo(disposables)

        // sub to session updates
        val allowSessionNotificationsFlowable = preferencesManager.allowSessionNotificationFlowable
                .distinctUntilChanged()
        // A separate combine so session-update topics react only to auth state and their own
        // switch.
        Flowables.combineLatest(userAuthStateFlowable, allowSessionNotificationsFlowable)
                .distinctUntilChanged()
                .applyIOSchedulers()
                .subscribe { (authState, allowSessionNotifications) ->
                    // user is authenticated and allows session notifications
                    val shouldSub = authState is AuthState.Authenticated && allowSessionNotifications
                    // Only an Authenticated user with the switch on is subscribed. Guest and
                    // Unauthenticated are unsubscribed, so a forced reload that passes through
                    // Unauthenticated unsubscribes and then subscribes again.
                    updateFcmTopic(selectedEventId, "%s_settings_sessionupdates", shouldSub)
                }.addTo(disposables)
    }

    /**
     * loads the user from the API and updates the auth state
     */
    private fun loadUserFromAPI(waitForEvent: Boolean = false) {
        // proceed to making remote requests only if we have an eventId
        preferencesManager.selectedEventIdFlowable
                .filter { !waitForEvent || !it.isNullOrBlank() }
                .firstElement()
                .flatMap { if (it.isNotBlank()) Maybe.just(it) else Maybe.empty() }
                .flatMapSingleElement { getAuthTokenForCurrentUser() }
                .flatMapSingleElement { authTokenResult ->
                    if (authTokenResult is Success) {
                        // Reached only after the first event id gets through. With waitForEvent
                        // the chain waits for a non-blank id; without it the current id is taken,
                        // and a blank one ends the chain as an empty Maybe with no state change.
                        val authToken = authTokenResult.value ?: ""
                        Timber.d("authToken fetched")
                        // set firebase token in API client
                        apiClient.setFirebaseToken(authToken)
                        // getFcmToken never fails, so after a successful auth token this step
                        // always yields a Success.
                        getFcmToken().map { Success(it) }
                    } else {
                        // This Failure passes through the FCM step untouched and reaches the
                        // subscriber.
                        Single.just<Result<String>>(Failure(UnauthenticatedError()))
                    }
                }
                .flatMapSingleElement { fcmTokenResult ->
                    if (fcmTokenResult is Success) {
                        val fcmToken = fcmTokenResult.value ?: ""
                        Timber.d("fcmToken fetched")
                        // update fcm token in user preferences
                        if (fcmToken != preferencesManager.fcmToken) preferencesManager.updateFcmToken(fcmToken)
                        // An empty FCM token is still sent to fetchUser.
                        apiClient.fetchUser(fcmToken)
                    } else {
                        // Passes the auth failure on to the subscriber.
                        Single.just(Failure(UnauthenticatedError()))
                    }
                }
                .applyIOSchedulers()
                .subscribe { userResult ->
                    Timber.d("fetchUser result: $userResult")
                    // Without a Firebase user or a successful response, fall back to the user data in preferences.
                    if (firebaseAuth.currentUser == null || userResult !is Success) {
                        // output stack trace of api request error
                        if (userResult is Failure) {
                            // Only the raw error of a Failure is printed; a failed fetch still
                            // goes to the fallback below.
                            userResult.nextError.rawError?.printStackTrace()
                        }
                        // Fallback: stored user data keeps the user Authenticated with false.
                        // Without it logOutUser signs out, which sets Guest and also fires the
                        // Firebase listener, so Guest is emitted again.
                        val authPreferences: UserData? = preferencesManager.getUserData()
                        if (authPreferences != null) {
                            // unauthenticated user, but we have user data in preferences -- we consider such user authenticated
                            _userAuthState.onNext(AuthState.Authenticated(authPreferences, false))
                        } else {
                            // we have no way to authenticate user, log out
                            logOutUser(false)
                        }
                    } else {
                        // authenticated user
                        val userData = userResult.value!!.mapToUserData()
                        // A Success is assumed to hold a user; it is mapped and emitted with true.
                        _userAuthState.onNext(AuthState.Authenticated(userData, true))
                    }
                }
                .addTo(disposables)
    }

    /**
     * auth state was changed (login/logout)
     * we will load user data from API
     */
    @Synchronized
    private fun onAuthStateChanged() {
        // Synchronized so the check and update of _userAuthState below are not interleaved by
        // concurrent callers.
        val firebaseUser = firebaseAuth.currentUser
        Timber.d("Auth state changed, providerId: ${firebaseUser?.providerId}")
        Timber.d("Auth state changed, email: ${firebaseUser?.email}")
        Timber.d("Auth state changed, displayName: ${firebaseUser?.displayName}")
        if (firebaseUser != null) {
            // Unauthenticated (loading data from API) = User logged in
            // Guest = logged out
            if (_userAuthState.value is AuthState.Guest) {
                // Only Guest moves to Unauthenticated as the loading state; an already
                // Authenticated user stays visible while reloading.
                _userAuthState.onNext(AuthState.Unauthenticated)
            }
            // true makes the reload wait for a non-blank event id instead of giving up.
            loadUserFromAPI(true)
        } else {
            Timber.d("Unauthenticated login state: firebase user is null")
            // No Firebase user always means Guest, whatever the previous state was.
            _userAuthState.onNext(AuthState.Guest)
        }
    }

    /**
     * A null eventId does nothing in either direction. Example: ("e1",
     * "%s_settings_sessionupdates", false) unsubscribes from "e1_settings_sessionupdates".
     */
    private fun updateFcmTopic(eventId: String?, topicFormat: String, allowNotifications: Boolean) {
        val topic = String.format(topicFormat, eventId)
        if(allowNotifications){
            if(eventId != null){
                Timber.d("Subscribing to FCM topic: $topic")
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            }
        } else if (eventId != null) {
            Timber.d("Unsubscribing from FCM topic: $topic")
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
        }
    }

    @Synchronized
    override fun addSelectedSessionFilterId(filterId: String) {
        // Synchronized read, modify and write, so concurrent adds cannot lose an id; adding an id
        // already present gives an equal set, which distinctUntilChanged suppresses.
        val filterIds = (_selectedSessionFilterIds.value ?: setOf()) + filterId
        preferencesManager.selectedSessionFilterIds = filterIds
        _selectedSessionFilterIds.onNext(filterIds)
    }

    @Synchronized
    override fun addSelectedSpeakerFilterId(filterId: String) {
        val filterIds = (_selectedSpeakerFilterIds.value ?: setOf()) + filterId
        preferencesManager.selectedSpeakerFilterIds = filterIds
        _selectedSpeakerFilterIds.onNext(filterIds)
    }

    override fun allowGeneralNotifications(): Flowable<Boolean> {
        return preferencesManager.allowGeneralNotificationFlowable
    }

    override fun allowNotification(): Flowable<Boolean> {
        return preferencesManager.allowNotificationFlowable
    }

    override fun allowSessionNotifications(): Flowable<Boolean> {
        return preferencesManager.allowSessionNotificationFlowable
    }

    override fun deleteFaqSearchText(searchText: String) {
        // List minus removes only the first matching entry: [a, b, a] minus a gives [b, a].
        val faqSearchHistory = (_faqSearchHistory.value ?: listOf()) - searchText
        preferencesManager.faqSearchHistory = faqSearchHistory
        _faqSearchHistory.onNext(faqSearchHistory)
    }

    override fun deleteSessionSearchText(searchText: String) {
        val sessionSearchHistory = (_sessionSearchHistory.value ?: listOf()) - searchText
        preferencesManager.sessionSearchHistory = sessionSearchHistory
        _sessionSearchHistory.onNext(sessionSearchHistory)
    }

    override fun deleteSpeakerSearchText(searchText: String) {
        val speakerSearchHistory = (_speakerSearchHistory.value ?: listOf()) - searchText
        preferencesManager.speakerSearchHistory = speakerSearchHistory
        _speakerSearchHistory.onNext(speakerSearchHistory)
    }

    override fun deleteSponsorSearchText(searchText: String) {
        val sponsorSearchHistory = (_sponsorSearchHistory.value ?: listOf()) - searchText
        preferencesManager.sponsorSearchHistory = sponsorSearchHistory
        _sponsorSearchHistory.onNext(sponsorSearchHistory)
    }

    override fun fetchFaqSearchHistory(): Flowable<List<String>> {
        return faqSearchHistory
    }

    override fun fetchProfileUrl(): Single<Result<String>> {
        return apiClient.fetchProfileUrl()
    }

    override fun fetchSelectedSessionFilterIds(): Flowable<Set<String>> {
        return selectedSessionFilterIdsFlowable
    }

    override fun fetchSelectedSpeakerFilterIds(): Flowable<Set<String>> {
        return selectedSpeakerFilterIdsFlowable
    }

    override fun fetchSessionSearchHistory(): Flowable<List<String>> {
        return sessionSearchHistory
    }

    override fun fetchSpeakerSearchHistory(): Flowable<List<String>> {
        return speakerSearchHistory
    }

    override fun fetchSponsorSearchHistory(): Flowable<List<String>> {
        return sponsorSearchHistory
    }

    /**
     * Never emits Failure; Guest and Unauthenticated both map to Success(null), so a user who is
     * still loading looks signed out here.
     */
    override fun fetchUser(): Flowable<Result<UserData?>> {
        return userAuthStateFlowable
            .map {
                when (it) {
                    is AuthState.Authenticated -> Success(it.user)
                    is AuthState.Guest,
                    is AuthState.Unauthenticated -> Success(null)
                }
            }
    }

    override fun fetchUserAuthToken(): Flowable<String> {
        return authToken
    }

    override fun fetchUserSettings(): Flowable<List<UserSetting>>{
        // Emits only after all five preference streams have emitted once, and then on any change,
        // always in this fixed order of settings.
        return Flowable.combineLatest(preferencesManager.allowAnonymousDataFlowable,
                                      preferencesManager.allowCalendarSyncFlowable,
                                      preferencesManager.allowNotificationFlowable,
                                      preferencesManager.allowGeneralNotificationFlowable,
                                      preferencesManager.allowSessionNotificationFlowable,
                                      Function5 { allowAnonymousData, syncWithDeviceCalendar, allowPushNotifications, allowGeneralNotifications, allowSessionNotifications ->
                                            listOf(
                                                AllowAnonymousDataToBeCaptured(allowAnonymousData),
                                                SyncWithDeviceCalendar(syncWithDeviceCalendar),
                                                AllowPushNotifications(allowPushNotifications),
                                                AllowGeneralNotifications(allowGeneralNotifications),
                                                AllowSessionNotifications(allowSessionNotifications)
                                            )
                                      })
    }

    override val authState: AuthState get() {
        // The subject always holds a value because it is created with a default.
        return _userAuthState.value!!
    }

    override val localUserProfilePhotoPath: String get() {
        // Always resolves to "next/profile-photo.jpg" under external storage, creating the
        // directory on each read when it is missing.
        val filePath = Environment.getExternalStorageDirectory().absolutePath + "/next/"
        val dir = File(filePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, "profile-photo.jpg").absolutePath
    }

    override fun hasAcceptedTermsOfService(): Flowable<Boolean> {
        return preferencesManager.hasAcceptedTermsOfServiceFlowable()
    }

    override fun hasCompletedConnectOnboarding(): Boolean {
        return preferencesManager.hasCompletedConnectOnboarding()
    }

    override fun hasPresentedBenefits(): Single<Boolean> {
        // The preference is read when this method is called, not when the Single is subscribed, so
        // a Single that is kept and reused reports the old value.
        return Single.just(preferencesManager.hasPresentedBenefits())
    }

    override fun hasPresentedLoginPrompt(): Single<Boolean> {
        return Single.just(preferencesManager.hasPresentedLoginPrompt())
    }

    override fun hasPresentedNotificationsPrompt(): Single<Boolean> {
        return Single.just(preferencesManager.hasPresentedNotificationsPrompt())
    }

    override fun logOutUser(clearData: Boolean) {
        // Signing out also fires the Firebase auth listener, whose onAuthStateChanged emits Guest
        // a second time.
        AuthUI.getInstance().signOut(applicationContext)
        //TODO:: clearData
        _userAuthState.onNext(AuthState.Guest)
    }

    override fun refreshUser(forceRefresh: Boolean) {
        Timber.d("refreshUser called")
        // A forced refresh drops only an Authenticated user into the loading state; Guest is left
        // unchanged.
        if (forceRefresh && _userAuthState.value is AuthState.Authenticated) {
            _userAuthState.onNext(AuthState.Unauthenticated)
        }

        // refresh user
        loadUserFromAPI()
    }

    @Synchronized
    override fun removeSelectedSessionFilterId(filterId: String) {
        // Same synchronized pattern as the add methods; removing an absent id yields an equal set
        // and no emission.
        val filterIds = (_selectedSessionFilterIds.value ?: setOf()) - filterId
        preferencesManager.selectedSessionFilterIds = filterIds
        _selectedSessionFilterIds.onNext(filterIds)
    }

    @Synchronized
    override fun removeSelectedSpeakerFilterId(filterId: String) {
        val filterIds = (_selectedSpeakerFilterIds.value ?: setOf()) - filterId
        preferencesManager.selectedSpeakerFilterIds = filterIds
        _selectedSpeakerFilterIds.onNext(filterIds)
    }

    override fun setConnectOnboardingCompleted() {
        preferencesManager.setConnectOnboardingCompleted()
    }

    override fun setFaqSearchHistory(searchHistory: List<String>) {
        preferencesManager.faqSearchHistory = searchHistory
        _faqSearchHistory.onNext(searchHistory)
    }

    override fun setHasPresentedBenefitsToTrue() {
        preferencesManager.setHasPresentedBenefitsToTrue()
    }

    override fun setHasPresentedLoginPromptToTrue() {
        preferencesManager.setHasPresentedLoginPromptToTrue()
    }

    override fun setHasPresentedNotificationsPromptToTrue() {
        preferencesManager.setHasPresentedNotificationsPromptToTrue()
    }

    /**
     * The setters replace the whole set without synchronization, writing preferences before
     * emitting.
     */
    override var selectedSessionFilterIds: Set<String>
        get() = _selectedSessionFilterIds.value ?: setOf()
        set(filterIds) {
        preferencesManager.selectedSessionFilterIds = filterIds
        _selectedSessionFilterIds.onNext(filterIds)
    }

    override var selectedSpeakerFilterIds: Set<String>
        get() = _selectedSpeakerFilterIds.value ?: setOf()
        set(filterIds) {
        preferencesManager.selectedSpeakerFilterIds = filterIds
        _selectedSpeakerFilterIds.onNext(filterIds)
    }

    override fun setSessionSearchHistory(searchHistory: List<String>) {
        preferencesManager.sessionSearchHistory = searchHistory
        _sessionSearchHistory.onNext(searchHistory)
    }

    override fun setSpeakerSearchHistory(searchHistory: List<String>) {
        preferencesManager.speakerSearchHistory = searchHistory
        _speakerSearchHistory.onNext(searchHistory)
    }

    override fun setSponsorSearchHistory(searchHistory: List<String>) {
        preferencesManager.sponsorSearchHistory = searchHistory
        _sponsorSearchHistory.onNext(searchHistory)
    }

    override fun setTermsOfServiceToAccepted() {
        preferencesManager.setTermsOfServiceAccepted()
    }

    override fun updateUser(userUpdate: UserUpdate): Single<Result<User>> {
        return apiClient.updateUserProfile(userUpdate)
                .doOnSuccess { if (it is Success) {
                    val userData = it.value!!.mapToUserData()
                    _userAuthState.onNext(AuthState.Authenticated(userData, true))
                }
        }
    }

    override fun updateUserPushToken(token: String){
        // Skipped when the token is empty, matches the stored token, or no Firebase user is signed
        // in. The server call is started without observing its result.
        if (!token.isNullOrEmpty() && token != preferencesManager.fcmToken && firebaseAuth.currentUser != null) {
            preferencesManager.updateFcmToken(token)
            apiClient.updateUserPushToken(token).applyIOSchedulers().subscribe()
        }
    }

    override fun updateUserSetting(userSetting: UserSetting): Single<Result<Boolean>> {
        return updateUserSettings(listOf(userSetting))
    }

    override fun updateUserSettings(userSettings: List<UserSetting>): Single<Result<Boolean>> {
        // One failed save makes the result false but the remaining settings are still saved, e.g.
        // [ok, fail, ok] gives Success(false) with two saved; unknown setting types count as true
        // and the result is never a Failure.
        var success = true
        for (userSetting in userSettings) {
            val result = when (userSetting) {
                is AllowAnonymousDataToBeCaptured -> preferencesManager.saveAllowAnonymousDataSetting(userSetting.value)
                is SyncWithDeviceCalendar -> preferencesManager.saveAllowCalendarSync(userSetting.value)
                is AllowPushNotifications -> preferencesManager.saveAllowNotificationSetting(userSetting.value)
                is AllowGeneralNotifications -> preferencesManager.saveAllowGeneralNotificationSetting(userSetting.value)
                is AllowSessionNotifications -> preferencesManager.saveAllowSessionNotificationSetting(userSetting.value)
                else -> true
            }
            if (!result) success = false
        }
        return Single.just(Success(success))
    }
}
