/*
 * Keeps live Firestore snapshot listeners for the selected event, language, user and wave, and
 * republishes what they parse as Rx streams of Result values. Every listener writes into a
 * BehaviorSubject, and the fetch methods read those subjects as Flowables; for sessions, news and
 * filters they merge the general data with data keyed by view token or attendee type. A combined
 * stream of auth state and selected event drives updateData and updateWaveData. These tear down
 * and recreate listeners only when the relevant inputs change. Each listener is tracked in
 * listenersByKey under its ListenerInfo; when one reports an error, its entry is dropped and it is
 * registered again ten seconds later. Bookmark writes and notification read flags run as Single
 * sources against the current user and event slug.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.communique.Communique
import com.google.cloud.next.data.event.config.Event
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.experience.content.Experiences
import com.google.cloud.next.faq.model.FaqModule
import com.google.cloud.next.di.map.LocationImages
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.config.params.OfficeHoursTrack
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.FirebaseError
import com.google.cloud.next.result.NoDataError
import com.google.cloud.next.result.NotYetRequestedError
import com.google.cloud.next.result.ParsingError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.SocketConnectionError
import com.google.cloud.next.result.Success
import com.google.cloud.next.search.SearchConfigData
import com.google.cloud.next.sessions.FilterGroup
import com.google.cloud.next.sessions.SessionDetail
import com.google.cloud.next.sessions.Survey
import com.google.cloud.next.sessions.UserSchedule
import com.google.cloud.next.speakers.SpeakerDetail
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.data.versions.VersionConfig
import com.google.cloud.next.ui.model2.NewsItem
import com.google.cloud.next.ui.model2.UserNotification
import com.google.cloud.next.util.filterNotYetRequested
import com.google.cloud.next.util.toFlowableLatest
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.gojuno.koptional.toOptional
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.cloud.next.result.UnauthenticatedError
import com.google.common.base.Optional
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.SetOptions
import com.google.cloud.next.util.applyCommonSchedulers
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import com.google.cloud.next.event.EventData
import com.google.firebase.firestore.Source
import javax.inject.Inject

/**
 * Implements SessionApi on top of Firestore. Constructing it is enough to start the version and
 * events listeners and to subscribe to auth and event changes.
 */
class FirestoreAppRepository @Inject constructor(
    val firestore: FirebaseFirestore,
    val preferencesManager: UserPreferences,
    val userRepository: UserRepository
) : SessionApi {

    /**
     * Collects the auth-and-event subscription made in init and each pending retry timer scheduled
     * by the snapshot listener wrappers.
     */
    internal val disposables = CompositeDisposable()

    /**
     * Slug and wave last used by updateWaveData. It is null until the first wave setup, so the
     * first pair with a non-empty slug and wave passes the change check.
     */
    private var currentEventWave: Pair<String, String>? = null
    /**
     * Slug whose listeners are active. It is seeded from the stored selection, so the forced
     * update in init and the bookmark and notification writes have a slug before any event
     * arrives.
     */
    internal var currentEventSlug = preferencesManager.selectedEventId
    /**
     * Set by updateData. It is null before the first update and an empty string when signed out;
     * the write sources read it to build user paths.
     */
    internal var currentUserId: String? = null
    /**
     * View tokens and attendee types of the last applied update, which shouldUpdate compares as
     * sets.
     */
    private var currentUserViewTokens = listOf<String>()
    private var currentUserAttendeeTypes = listOf<String>()

    /**
     * Active snapshot listeners, keyed by their [ListenerInfo], so that the existing set can be
     * replaced or invalidated as needed.
     */
    internal val listenersByKey = mutableMapOf<ListenerInfo, ListenerRegistration>()

    /**
     * Each subject holds Failure(NotYetRequestedError) until its listener reports. BehaviorSubject
     * hands the latest value to every new subscriber, so late readers still get the current state.
     */
    private val _events =
        BehaviorSubject.createDefault<Result<List<Event>>>(Failure(NotYetRequestedError()))
    private val _sessions =
        BehaviorSubject.createDefault<Result<List<SessionDetail>>>(Failure(NotYetRequestedError()))
    private val _sessionUpdates =
        BehaviorSubject.createDefault<Result<List<EntityHolder<SessionDetail>>>>(Failure(NotYetRequestedError()))
    /**
     * Keyed by view token, not by attendee type: updateData seeds one entry per token, and
     * SessionsSnapshotHandler fills it.
     */
    internal val _sessionsByAttendeeType =
        BehaviorSubject.createDefault<Map<String, Result<List<SessionDetail>>>>(emptyMap())
    /**
     * Per-token change holders built by modelUpdates, written together with the matching entry in
     * _sessionsByAttendeeType.
     */
    internal val _sessionUpdatesByAttendeeType =
        BehaviorSubject.createDefault<Map<String, Result<List<EntityHolder<SessionDetail>>>>>(
            emptyMap()
        )
    /**
     * General session filter groups, written by the top-level SessionFilterGroupsListener, which
     * is why the subject is internal.
     */
    internal val _sessionFilterGroups =
        BehaviorSubject.createDefault<Result<List<FilterGroup>>>(Failure(NotYetRequestedError()))
    /**
     * Keyed by attendee type and filled by SessionFilterSnapshotHandler;
     * clearListenerRegistrations resets it to an empty map.
     */
    internal val _sessionFilterGroupsByAttendeeType =
        BehaviorSubject.createDefault<Map<String, Result<List<FilterGroup>>>>(emptyMap())
    private val _surveys =
        BehaviorSubject.createDefault<Result<List<Survey>>>(Failure(NotYetRequestedError()))
    private val _userSessions =
        BehaviorSubject.createDefault<Result<List<UserSchedule>>>(Failure(NotYetRequestedError()))
    private val _bookmarks =
        BehaviorSubject.createDefault<Result<List<String>>>(Failure(NotYetRequestedError()))
    /**
     * Internal rather than private because SpeakersListener, a top-level class, pushes into it.
     */
    internal val _speakers =
        BehaviorSubject.createDefault<Result<List<SpeakerDetail>>>(Failure(NotYetRequestedError()))
    /**
     * Written by the top-level SpeakerFilterGroupsListener, including its NoDataError case.
     */
    internal val _speakerFilterGroups =
        BehaviorSubject.createDefault<Result<List<FilterGroup>>>(Failure(NotYetRequestedError()))
    /**
     * Keyed by attendee type and filled by AttendeeTypeFilterListener with the filter groups for
     * each type.
     */
    internal val _speakerFilterGroupsByAttendeeType =
        BehaviorSubject.createDefault<Map<String, Result<List<FilterGroup>>>>(emptyMap())
    internal val _sponsors =
        BehaviorSubject.createDefault<Result<List<Exhibitor>>>(Failure(NotYetRequestedError()))
    private val _newsFeed =
        BehaviorSubject.createDefault<Result<List<NewsItem>>>(Failure(NotYetRequestedError()))
    /**
     * Keyed by attendee type and filled by NewsFeedSnapshotHandler; fetchNewsFeed merges its
     * successful entries into the general feed.
     */
    internal val _newsFeedByAttendeeType =
        BehaviorSubject.createDefault<Map<String, Result<List<NewsItem>>>>(emptyMap())
    private val _notifications =
        BehaviorSubject.createDefault<Result<List<UserNotification>>>(Failure(NotYetRequestedError()))
    private val _locationImages =
        BehaviorSubject.createDefault<Result<LocationImages>>(Failure(NotYetRequestedError()))
    private val _mapConfiguration =
        BehaviorSubject.createDefault<Result<MapConfiguration>>(Failure(NotYetRequestedError()))
    private val _officeHoursThemes =
        BehaviorSubject.createDefault<Result<List<OfficeHoursTrack>>>(Failure(NotYetRequestedError()))
    private val _officeHours =
        BehaviorSubject.createDefault<Result<List<SessionDetail>>>(Failure(NotYetRequestedError()))
    private val _faq =
        BehaviorSubject.createDefault<Result<List<FaqModule>>>(Failure(NotYetRequestedError()))
    private val _version =
        BehaviorSubject.createDefault<Result<VersionConfig>>(Failure(NotYetRequestedError()))
    private val _experiences =
        BehaviorSubject.createDefault<Result<Experiences>>(Failure(NotYetRequestedError()))
    private val _searchConfigData =
        BehaviorSubject.createDefault<Result<SearchConfigData>>(Failure(NotYetRequestedError()))
    private val _wave =
        BehaviorSubject.createDefault<Result<Wave>>(Failure(NotYetRequestedError()))
    /**
     * Holds the string from the key field of the connect key document, or an empty string when
     * that field is missing.
     */
    private val _key =
        BehaviorSubject.createDefault<Result<String>>(Failure(NotYetRequestedError()))

    /**
     * Flowable views of the subjects. They are built once and shared by every fetch call, so each
     * call adds operators on top of the same source.
     */
    private val events = _events.toFlowableLatest()
    private val sessions = _sessions.toFlowableLatest()
    /**
     * The update lists use the BUFFER strategy, so a slow subscriber still receives every emitted
     * change list, in order.
     */
    private val sessionUpdates = _sessionUpdates.toFlowable(BackpressureStrategy.BUFFER)
    private val sessionsByAttendeeType = _sessionsByAttendeeType.toFlowableLatest()
    private val sessionUpdatesByAttendeeType =
        _sessionUpdatesByAttendeeType.toFlowable(BackpressureStrategy.BUFFER)
    private val sessionFilterGroups = _sessionFilterGroups.toFlowableLatest()
    private val sessionFilterGroupsByAttendeeType =
        _sessionFilterGroupsByAttendeeType.toFlowableLatest()
    private val surveys = _surveys.toFlowableLatest()
    private val userSessions = _userSessions.toFlowableLatest()
    private val bookmarks = _bookmarks.toFlowableLatest()
    private val speakers = _speakers.toFlowableLatest()
    private val speakerFilterGroups = _speakerFilterGroups.toFlowableLatest()
    private val speakerFilterGroupsByAttendeeType =
        _speakerFilterGroupsByAttendeeType.toFlowableLatest()
    private val sponsors = _sponsors.toFlowableLatest()
    private val newsFeed = _newsFeed.toFlowableLatest()
    private val newsFeedByAttendeeType = _newsFeedByAttendeeType.toFlowableLatest()
    private val notifications = _notifications.toFlowableLatest()
    private val locationImages = _locationImages.toFlowableLatest()
    private val mapConfiguration = _mapConfiguration.toFlowableLatest()
    private val officeHoursThemes = _officeHoursThemes.toFlowableLatest()
    private val officeHours = _officeHours.toFlowableLatest()
    private val faq = _faq.toFlowableLatest()
    private val version = _version.toFlowableLatest()
    private val experiences = _experiences.toFlowableLatest()
    private val searchConfigData = _searchConfigData.toFlowableLatest()
    private val wave = _wave.toFlowableLatest()
    private val key = _key.toFlowableLatest()

    // Combine the selected event ID (the same as [Event.slug]) with the event configs
    // to find the selected event
    private val selectedEventFlowable: Flowable<Optional<Event>> =
        Flowable.combineLatest(
            preferencesManager.selectedEventIdFlowable.distinctUntilChanged()
                .observeOn(Schedulers.io()),
            events.distinctUntilChanged().observeOn(Schedulers.io()),
            FindEventBySlug
        ).distinctUntilChanged()

    /**
     * Requires a non-empty slug and language even when forced; after that, any changed input
     * counts as an update. Token and attendee-type lists are compared as sets through mutual
     * containsAll, so [a, b] against [b, a], or [a, a] against [a], counts as unchanged, while [a]
     * against [a, c] does not. The language is not compared with any stored value, so a language
     * change alone with the same slug, user, tokens and types returns false.
     */
    private fun shouldUpdate(
        eventSlug: String,
        userId: String,
        viewTokens: List<String>,
        attendeeTypes: List<String>,
        lang: String,
        force: Boolean
    ) = eventSlug.isNotEmpty() && lang.isNotEmpty() && (
            force
                    || eventSlug != currentEventSlug
                    || userId != currentUserId
                    || (!viewTokens.containsAll(currentUserViewTokens) || !currentUserViewTokens.containsAll(
                viewTokens
            ))
                    || (!attendeeTypes.containsAll(currentUserAttendeeTypes) || !currentUserAttendeeTypes.containsAll(
                attendeeTypes
            ))
            )

    /**
     * Order matters here. The version and events listeners start first and carry no clear flags,
     * so neither clearListenerRegistrations nor updateWaveData removes them. A forced update from
     * the stored state follows, and then the auth and event subscription takes over.
     */
    init {
        // Firehose the version doc
        setupSnapshotListenerWithRetry(
            getDocRefOfVersion(),
            listenerInfo(getDocRefOfVersion())
        ) { document, error ->
            try {
                // An error callback passes a null snapshot, and a deleted document does not exist;
                // both reach the else branch as Failure(FirebaseError).
                if (document != null && document.exists()) {
                    val versionConfig = document.toObject(VersionConfig::class.java)
                    _version.onNext(Success(versionConfig))
                } else {
                    _version.onNext(Failure(FirebaseError()))
                    Timber.e("Version data: null")
                }
            } catch (e: RuntimeException) {
                // toObject throws a RuntimeException when the fields do not map onto
                // VersionConfig; that is published as ParsingError instead of escaping the
                // listener.
                Timber.e(e, "Error parsing version doc")
                _version.onNext(Failure(ParsingError(e)))
            }
        }
        // Firehose the events collection
        setupSnapshotListenerWithRetry(
            getCollectionRefOfEvents(),
            listenerInfo(getCollectionRefOfEvents())
        ) { snapshot, error ->
            if (error != null) {
                // The failure is published first; the wrapper then drops the listener and
                // schedules its re-registration.
                _events.onNext(Failure(SocketConnectionError(error)))
            } else if (snapshot != null) {
                // Documents that fail to parse are dropped, and events with an empty chronology
                // are filtered out, so neither fetchEvents nor the selected-event lookup sees
                // them.
                val events = snapshot.documents.mapNotNull {
                    it.toObjectOrNull(Event::class.java)
                }.filter { it.chronology.isNotEmpty() }
                _events.onNext(Success(events))
            }
        }

        // Forced, so listeners start from the stored selection without waiting for auth. It still
        // does nothing if the slug or the default language of EventRepository.currentEvent is
        // empty. currentUserId is still null here, so the update runs as a signed-out user.
        updateData(
            currentEventSlug,
            currentUserId ?: "",
            currentUserViewTokens,
            currentUserAttendeeTypes,
            EventRepository.currentEvent.orNull()?.defaultLanguage ?: "",
            force = true
        )
        // Starts the FAQ and wave listeners from the same stored selection; this is skipped when
        // the slug, wave or language is empty.
        updateWaveData(
            Pair(currentEventSlug, EventRepository.currentEvent.orNull()?.wave ?: ""),
            EventRepository.currentEvent.orNull()?.defaultLanguage ?: ""
        )

        // Re-evaluates on every auth change and on every change to the selected event's slug,
        // language or wave. Both inputs are moved to the io scheduler before they are combined, so
        // updateData and updateWaveData run there.
        Flowables.combineLatest(
            userRepository.userAuthStateFlowable.distinctUntilChanged().observeOn(Schedulers.io()),
            selectedEventFlowable.map { selectedEvent ->
                selectedEvent.orNull()?.let {
                    // EventPathParams is a data class, so distinctUntilChanged compares slug, lang
                    // and wave by value. Other changes to Event do not re-run the updates.
                    EventPathParams(it.slug, it.default_language, it.wave)
                }.toOptional()
            }.distinctUntilChanged().observeOn(Schedulers.io())
        ).subscribe { pair ->
            val (authState, event) = pair
            // Only an authenticated state supplies a user. Any other state is treated as signed
            // out, which gives an empty user ID and no view tokens.
            val user = when (authState) {
                is AuthState.Authenticated -> {
                    authState.user
                }
                else -> null
            }
            // Attendee types come from the auth state even when signed out, through orEmpty.
            // Example: switching from user u1 to u2 on the same event makes shouldUpdate true, so
            // every listener registered by updateData is torn down and created again for u2.
            updateData(
                event.toNullable()?.slug ?: "",
                user?.id ?: "",
                user?.viewTokens ?: listOf(),
                authState.attendeeTypeConfigs.orEmpty().map { it.id },
                event.toNullable()?.lang ?: ""
            )
            // Called on every emission; updateWaveData itself ignores a slug and wave pair equal
            // to the current one.
            updateWaveData(
                Pair(event.toNullable()?.slug ?: "", event.toNullable()?.wave ?: ""),
                event.toNullable()?.lang ?: ""
            )
        }.addTo(disposables)
    }

    // /events/:slug/users/:userId/bookmarks
    internal fun getCollectionRefOfBookmarks(
        userId: String,
        slug: String
    ) = getUserDocRef(slug, userId).collection(COLLECTION_BOOKMARKS)

    // /events
    private fun getCollectionRefOfEvents() = firestore.collection(
        COLLECTION_EVENTS
    )

    // /events/:slug/lang/:lang/exhibitors
    private fun getCollectionRefOfExhibitors(
        slug: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(slug, eventLanguage).collection(
        COLLECTION_EXHIBITORS
    )

    // /events/:slug/lang/:lang/waves/:wave/pages/faq/modules
    private fun getCollectionRefOfFaqModules(
        eventId: String,
        eventLanguage: String,
        wave: String
    ) = getEventLanguageWaveDocRef(eventId, eventLanguage, wave).collection(
        COLLECTION_PAGES
    ).document(COLLECTION_CONTENT_DOC_FAQ).collection(COLLECTION_MODULES)

    // /events/:slug/lang/:lang/maps
    private fun getCollectionRefOfMaps(
        eventId: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(eventId, eventLanguage).collection(
        COLLECTION_MAPS
    )

    // /events/:slug/lang/:lang/newsfeed
    private fun getCollectionRefOfNewsFeeds(
        slug: String,
        lang: String
    ) = getEventLanguageDocRef(slug, lang).collection(COLLECTION_FEEDS)

    // /events/:slug/users/:userId/schedule
    private fun getCollectionRefOfSchedule(
        userId: String,
        eventName: String
    ) = getUserDocRef(eventName, userId).collection(COLLECTION_SCHEDULE)

    // /events/:slug/lang/:lang/filters/sessions/groups
    internal fun getCollectionRefOfSessionFilterGroups(
        eventId: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(eventId, eventLanguage).collection(COLLECTION_FILTERS).document(
        DOCUMENT_SESSIONS
    ).collection(COLLECTION_GROUPS)

    // /events/:slug/lang/:lang/sessions
    private fun getCollectionRefOfSessions(
        eventId: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(eventId, eventLanguage).collection(
        COLLECTION_SESSIONS
    )

    // /events/:slug/lang/:lang/filters/speakers/groups
    private fun getCollectionRefOfSpeakerFilterGroups(
        eventId: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(eventId, eventLanguage).collection(COLLECTION_FILTERS).document(
        DOCUMENT_SPEAKERS
    ).collection(COLLECTION_GROUPS)

    // /events/:slug/lang/:lang/speakers
    private fun getCollectionRefOfSpeakers(
        eventId: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(eventId, eventLanguage).collection(
        COLLECTION_SPEAKERS
    )

    // /events/:slug/lang/:lang/surveys
    private fun getCollectionRefOfSurveys(
        eventId: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(eventId, eventLanguage).collection(
        COLLECTION_SURVEYS
    )

    // /events/:slug/lang/:lang/expert-themes
    private fun getCollectionRefOfThemeTopics(eventId: String, eventLanguage: String) =
        getEventLanguageDocRef(eventId, eventLanguage).collection(COLLECTION_THEME_TOPICS)

    // /events/:slug/users/:userId/notifications
    internal fun getCollectionRefOfUserNotifications(
        userId: String,
        eventId: String
    ) = getUserDocRef(eventId, userId).collection(COLLECTION_NOTIFICATIONS)

    // /events/:slug/lang/:lang/experiences/experiences
    private fun getDocRefOfExperiences(
        eventId: String,
        eventLanguage: String
    ) = getEventLanguageDocRef(eventId, eventLanguage).collection(COLLECTION_EXPERIENCES)
        .document(DOCUMENT_EXPERIENCES)

    // /version-check/android
    private fun getDocRefOfVersion() = firestore.collection(
        COLLECTION_VERSION_CHECK
    ).document(DOCUMENT_ANDROID)

    // /keys/connect
    private fun getDocumentRefOfConnectKey() =
        firestore.collection(COLLECTION_KEYS).document(DOCUMENT_CONNECT)

    /**
     * /events/:slug/lang/:lang/maps/location_images
     */
    private fun getDocumentnRefOfLocationImages(
        eventId: String,
        eventLanguage: String
    ) = getCollectionRefOfMaps(eventId, eventLanguage).document(DOCUMENT_LOCATION_IMAGES)

    /**
     * /events/:slug/lang/:lang/maps/:mapConfig. updateData passes its wave parameter here as the
     * document ID.
     */
    private fun getDocumentnRefOfMapConfig(
        eventId: String,
        eventLanguage: String,
        mapConfig: String
    ) = getCollectionRefOfMaps(eventId, eventLanguage).document(mapConfig)

    /**
     * /events/:slug/lang/:lang, the root that every per-language content path builds on.
     */
    private fun getEventLanguageDocRef(
        eventId: String,
        eventLanguage: String
    ) = firestore.collection(COLLECTION_EVENTS).document(eventId)
        .collection(COLLECTION_EVENTS_DOC_LANG).document(eventLanguage)

    /**
     * /events/:slug/lang/:lang/waves/:wave. Besides rooting the FAQ path, this document is
     * listened to directly for the Wave model.
     */
    private fun getEventLanguageWaveDocRef(
        eventId: String,
        eventLanguage: String,
        wave: String
    ) = firestore.collection(COLLECTION_EVENTS).document(eventId)
        .collection(COLLECTION_EVENTS_DOC_LANG).document(eventLanguage).collection(
        COLLECTION_WAVES
    ).document(wave)

    /**
     * /events/:slug/lang/:lang/search/data
     */
    private fun getSearchConfigDataDocRef(eventId: String, eventLanguage: String) =
        getEventLanguageDocRef(eventId, eventLanguage).collection(COLLECTION_SEARCH).document(
            DOCUMENT_SEARCH_DATA
        )

    // /events/:slug/users/:userId
    private fun getUserDocRef(
        eventId: String,
        userId: String
    ) = firestore.collection(COLLECTION_EVENTS).document(eventId).collection(
        COLLECTION_USERS
    ).document(userId)

    /**
     * Keys come from the path alone, so query filters are not part of the key. Queries over one
     * collection would replace each other unless the caller gives a qualifier. The sessions
     * collection uses the qualifiers sessions, expert and session+<token> to keep its query kinds
     * apart.
     */
    private fun listenerInfo(
        ref: CollectionReference,
        qualifier: String? = null,
        clearOnUpdate: Boolean = false,
        clearOnWaveUpdate: Boolean = false
    ) = ListenerInfo(ref.path, qualifier, clearOnUpdate, clearOnWaveUpdate)

    /**
     * Same key rule for single documents: path, optional qualifier and the two clear flags.
     */
    private fun listenerInfo(
        ref: DocumentReference,
        qualifier: String? = null,
        clearOnUpdate: Boolean = false,
        clearOnWaveUpdate: Boolean = false
    ) = ListenerInfo(ref.path, qualifier, clearOnUpdate, clearOnWaveUpdate)

    /**
     * For each model, the first change with the same document ID decides the wrapper: ADDED gives
     * Added, MODIFIED gives Modified, and anything else, including no change, gives
     * Unmodified. Removed documents are not in models, so they get no holder. Example: models [a,
     * b] with changes [b MODIFIED] give [Unmodified(a), Modified(b)].
     */
    internal fun <T : FirestoreDocument> modelUpdates(
        models: List<T>,
        changes: List<DocumentChange>
    ): List<EntityHolder<T>> = models.map { model ->
        when (changes.firstOrNull { it.document.id == model.documentId }?.type) {
            DocumentChange.Type.ADDED -> Added(model)
            DocumentChange.Type.MODIFIED -> Modified(model)
            else -> Unmodified(model)
        }
    }

    // Parses the document and stores its ID on the model; parse errors are logged and give null.
    internal fun <T : FirestoreDocument> DocumentSnapshot.toObjectOrNull(clazz: Class<T>): T? =
        try {
            toObject(clazz)?.also { it.documentId = this.id }
        } catch (e: Exception) {
            Timber.e(e, "Error parsing $clazz from doc: $this")
            null
        }

    /**
     * Registering under an existing key first removes the old Firestore registration, so at most
     * one listener is active per ListenerInfo. The handler is wrapped so that an error leads to a
     * timed re-registration through this same method.
     */
    private fun setupSnapshotListenerWithRetry(
        query: Query,
        info: ListenerInfo,
        listener: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit
    ) {
        Timber.d("Creating firestore snapshot listener for $info")
        listenersByKey[info]?.let {
            Timber.w("A snapshot listener for $info already exists, and will be replaced.")
            it.remove()
        }
        listenersByKey[info] =
            query.addSnapshotListener(CollectionSnapshotListener(info, query, listener))
        Timber.d("Snapshot listener for $info registered (${listenersByKey.size} total)")
    }

    /**
     * Document counterpart, with the same remove-then-register order and the same retry wrapping.
     */
    private fun setupSnapshotListenerWithRetry(
        ref: DocumentReference,
        info: ListenerInfo,
        listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit
    ) {
        Timber.d("Creating firestore snapshot listener for $info")
        listenersByKey[info]?.let {
            Timber.w("A snapshot listener for $info already exists, and will be replaced.")
            it.remove()
        }
        listenersByKey[info] =
            ref.addSnapshotListener(DocumentSnapshotListener(info, ref, listener))
        Timber.d("Snapshot listener for $info registered (${listenersByKey.size} total)")
    }

    // Create Firestore listeners and update data if anything has changed.
    private fun updateData(
        slug: String,
        userId: String,
        viewTokens: List<String>,
        attendeeTypes: List<String>,
        lang: String,
        wave: String = DOCUMENT_MAP_CONFIG_DEFAULT,
        force: Boolean = false
    ) {
        // When nothing relevant changed, the whole method is skipped, leaving existing listeners
        // and subject values untouched.
        val shouldUpdate = shouldUpdate(slug, userId, viewTokens, attendeeTypes, lang, force)
        if (shouldUpdate) {
            // Clearing happens before the new state is stored and before any registration. Old
            // listeners and user data go away first, and the listeners registered below cannot be
            // hit by this clear.
            clearListenerRegistrations()
            currentUserId = userId
            currentEventSlug = slug
            currentUserViewTokens = viewTokens
            currentUserAttendeeTypes = attendeeTypes
            // Nested field paths: permissions.view holds the view tokens a session requires, and
            // instance.start_time orders sessions.
            val permissionsField = FieldPath.of("permissions", "view")
            val timeField = FieldPath.of("instance", "start_time")
            // Public sessions: documents whose permissions.view equals an empty array and whose
            // entity_type is session, ordered by start time.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfSessions(slug, lang).whereEqualTo(
                    permissionsField,
                    emptyList<String>()
                )
                    .whereEqualTo("entity_type", "session")
                    .orderBy(timeField, Query.Direction.ASCENDING),
                listenerInfo(
                    getCollectionRefOfSessions(slug, lang), "sessions", clearOnUpdate = true
                )
            ) { snapshot, error ->
                if (error != null) {
                    // Storing a failure here means the next successful snapshot, after the retry,
                    // rebuilds the list from all documents instead of applying only the changes.
                    _sessions.onNext(Failure(SocketConnectionError(error)))
                    _sessionUpdates.onNext(Failure(SocketConnectionError(error)))
                } else if (snapshot != null) {
                    // clearListenerRegistrations reset _sessions to NotYetRequested, so the first
                    // snapshot after each update takes the full-rebuild branch.
                    val current = _sessions.value
                    if (current != null) {
                        val sessions: List<SessionDetail>
                        if (current is Success) {
                            // Apply the document changes to the sessions already loaded
                            val updatedSessions = current.value.orEmpty().toMutableList()
                            // ADDED appends; MODIFIED removes any session with that document ID
                            // and appends the new parse; REMOVED removes by ID. A change whose
                            // document fails to parse is skipped by return@forEach, and for
                            // MODIFIED the old entry has already been removed by then. Appended
                            // entries go to the end, so after changes the list follows arrival
                            // order, not start time.
                            snapshot.documentChanges.forEach { change ->
                                when (change.type) {
                                    DocumentChange.Type.ADDED -> updatedSessions.add(
                                        change.document.toObjectOrNull(SessionDetail::class.java)
                                            ?: return@forEach
                                    )
                                    DocumentChange.Type.MODIFIED -> {
                                        updatedSessions.removeAll { modifiedSession -> modifiedSession.documentId == change.document.id }
                                        updatedSessions.add(
                                            change.document.toObjectOrNull(SessionDetail::class.java)
                                                ?: return@forEach
                                        )
                                    }
                                    DocumentChange.Type.REMOVED -> updatedSessions.removeAll { removedSession -> removedSession.documentId == change.document.id }
                                }
                            }
                            sessions = updatedSessions
                        } else {
                            // Any current value that is not a Success, including a stored error,
                            // leads to a rebuild from the full, ordered document list.
                            sessions = snapshot.documents.mapNotNull {
                                it.toObjectOrNull(SessionDetail::class.java)
                            }
                        }
                        _sessions.onNext(Success(sessions))
                        // Holders are built from the merged list and this snapshot's changes, so
                        // sessions this snapshot does not touch come out as Unmodified.
                        _sessionUpdates.onNext(Success(modelUpdates(sessions, snapshot.documentChanges)))
                    }
                }
            }

            // Office hours are sessions with entity_type expert and no permission filter. They are
            // republished in full on every snapshot under the qualifier expert.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfSessions(slug, lang).whereEqualTo(
                    "entity_type",
                    "expert"
                ).orderBy(timeField, Query.Direction.ASCENDING),
                listenerInfo(getCollectionRefOfSessions(slug, lang), "expert", clearOnUpdate = true)
            ) { snapshot, error ->
                if (error != null) {
                    _officeHours.onNext(Failure(SocketConnectionError(error)))
                } else if (snapshot != null) {
                    _officeHours.onNext(Success(snapshot.documents.mapNotNull { doc ->
                        doc.toObjectOrNull(SessionDetail::class.java)
                    }))
                }
            }

            // Surveys are unordered and fully re-parsed on each snapshot.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfSurveys(slug, lang),
                listenerInfo(getCollectionRefOfSurveys(slug, lang), clearOnUpdate = true)
            ) { snapshot, error ->
                if (error != null) {
                    _surveys.onNext(Failure(SocketConnectionError(error)))
                } else if (snapshot != null) {
                    val results = snapshot.documents.mapNotNull { doc ->
                        doc.toObjectOrNull(Survey::class.java)
                    }
                    _surveys.onNext(Success(results))
                }
            }
            // Speakers ordered by last_name; SpeakersListener parses them and publishes the list.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfSpeakers(slug, lang).orderBy("last_name"),
                listenerInfo(getCollectionRefOfSpeakers(slug, lang), clearOnUpdate = true),
                SpeakersListener(this)
            )
            // Only exhibitors whose type is sponsor, sorted by name.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfExhibitors(slug, lang).whereEqualTo(
                    "type",
                    "sponsor"
                ).orderBy("name", Query.Direction.ASCENDING),
                listenerInfo(getCollectionRefOfExhibitors(slug, lang), clearOnUpdate = true),
                SponsorsSnapshotListener(this)
            )
            // Expert theme topics feed the office-hours tracks stream.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfThemeTopics(slug, lang),
                listenerInfo(getCollectionRefOfThemeTopics(slug, lang), clearOnUpdate = true)
            ) { snapshot, error ->
                if (error != null) _officeHoursThemes.onNext(Failure(SocketConnectionError(error))) else if (snapshot != null) _officeHoursThemes.onNext(
                    Success(
                        snapshot.documents.mapNotNull { doc ->
                            doc.toObjectOrNull(OfficeHoursTrack::class.java)
                        })
                )
            }
            // A missing or unparsable location images document gives a Success holding null,
            // because toObjectOrNull returns null in those cases.
            setupSnapshotListenerWithRetry(
                getDocumentnRefOfLocationImages(slug, lang),
                listenerInfo(
                    getDocumentnRefOfLocationImages(
                        slug,
                        lang
                    ), clearOnUpdate = true
                )
            ) { documentSnapshot, error ->
                if (error != null) {
                    _locationImages.onNext(Failure(SocketConnectionError(error)))
                } else if (documentSnapshot != null) {
                    val mapsImages = documentSnapshot.toObjectOrNull(LocationImages::class.java).also {
                        Timber.d("Fetched locationImages: $it")
                    }
                    _locationImages.onNext(Success(mapsImages))
                }
            }
            // Map configuration document named by the wave parameter; the document ID is copied
            // onto the model's id.
            setupSnapshotListenerWithRetry(
                getDocumentnRefOfMapConfig(slug, lang, wave),
                listenerInfo(
                    getDocumentnRefOfMapConfig(
                        slug,
                        lang,
                        wave
                    ), clearOnUpdate = true
                )
            ) { documentSnapshot, error ->
                if (error != null) {
                    _mapConfiguration.onNext(Failure(SocketConnectionError(error)))
                } else if (documentSnapshot != null) {
                    // Mapping failures here become ParsingError rather than a null success.
                    try {
                        val mapsConfig =
                            documentSnapshot.toObject(MapConfiguration::class.java)
                        mapsConfig?.id = documentSnapshot.id
                        Timber.d("Fetched mapConfig: $mapsConfig")
                        _mapConfiguration.onNext(Success(mapsConfig))
                    } catch (e: RuntimeException) {
                        Timber.e(e, "Error parsing map configs")
                        _mapConfiguration.onNext(Failure(ParsingError(e)))
                    }
                }
            }
            // General news: items whose attendee_types equals an empty array, newest first. The
            // Communique documents are converted to NewsItem.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfNewsFeeds(slug, lang).whereEqualTo(
                    "attendee_types",
                    emptyList<String>()
                )
                    .orderBy("timestamp", Query.Direction.DESCENDING),
                listenerInfo(getCollectionRefOfNewsFeeds(slug, lang), clearOnUpdate = true)
            ) { snapshot, error ->
                if (error != null) {
                    _newsFeed.onNext(Failure(SocketConnectionError(error)))
                } else if (snapshot != null) {
                    val models = snapshot.documents.mapNotNull { doc ->
                        doc.toObjectOrNull(Communique::class.java)
                    }
                    val items = models.map { it.mapToNewsFeedItem() }
                    _newsFeed.onNext(Success(items))
                }
            }
            // General session filter groups, those with an empty attendee_types array.
            // SessionFilterGroupsListener strips mobile-hidden options and sorts the groups.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfSessionFilterGroups(slug, lang).whereEqualTo(
                    "attendee_types",
                    emptyList<String>()
                ),
                listenerInfo(
                    getCollectionRefOfSessionFilterGroups(slug, lang), clearOnUpdate = true
                ),
                SessionFilterGroupsListener(this)
            )
            // General speaker filter groups with the same empty attendee_types condition, handled
            // by SpeakerFilterGroupsListener.
            setupSnapshotListenerWithRetry(
                getCollectionRefOfSpeakerFilterGroups(slug, lang).whereEqualTo(
                    "attendee_types",
                    emptyList<String>()
                ),
                listenerInfo(
                    getCollectionRefOfSpeakerFilterGroups(slug, lang), clearOnUpdate = true
                ),
                SpeakerFilterGroupsListener(this)
            )
            // Experiences document: a missing document gives FirebaseError, and a mapping
            // exception gives ParsingError.
            setupSnapshotListenerWithRetry(
                getDocRefOfExperiences(slug, lang),
                listenerInfo(getDocRefOfExperiences(slug, lang), clearOnUpdate = true)
            ) { documentSnapshot, error ->
                if (error != null) _experiences.onNext(Failure(SocketConnectionError(error)))
                try {
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        val experiences = documentSnapshot.toObject(Experiences::class.java)
                        _experiences.onNext(Success(experiences))
                    } else {
                        _experiences.onNext(Failure(FirebaseError()))
                        Timber.e("Experiences data: null")
                    }
                } catch (e: RuntimeException) {
                    Timber.e(e, "Error parsing experiences doc")
                    _experiences.onNext(Failure(ParsingError(e)))
                }
            }
            setupSnapshotListenerWithRetry(
                getSearchConfigDataDocRef(slug, lang),
                listenerInfo(getSearchConfigDataDocRef(slug, lang), clearOnUpdate = true)
            ) { documentSnapshot, error ->
                if (error != null) {
                    Timber.e(error, "Error retrieving experiences doc")
                    _searchConfigData.onNext(Failure(SocketConnectionError(error)))
                }
                try {
                    if (documentSnapshot != null && documentSnapshot.exists()) {
                        _searchConfigData.onNext(
                            Success(
                                documentSnapshot.toObject(
                                    SearchConfigData::class.java
                                )
                            )
                        )
                    } else {
                        Timber.e("Search config data is null")
                        _searchConfigData.onNext(Failure(FirebaseError()))
                    }
                } catch (e: RuntimeException) {
                    Timber.e(e, "Error parsing search config data doc")
                    _searchConfigData.onNext(Failure(ParsingError(e)))
                }
            }

            // One group of listeners (news items, session filters, speaker filters) per attendee
            // type that the user has.
            attendeeTypes.forEach { attendeeType ->
                setupSnapshotListenerWithRetry(
                    getCollectionRefOfNewsFeeds(slug, lang).whereArrayContains(
                        "attendee_types",
                        attendeeType
                    )
                        .orderBy("timestamp", Query.Direction.DESCENDING),
                    listenerInfo(
                        getCollectionRefOfNewsFeeds(slug, lang),
                        attendeeType, clearOnUpdate = true
                    ),
                    NewsFeedSnapshotHandler(attendeeType, slug, lang)
                )
                // Session filter groups for one attendee type: attendee_types must contain the
                // type, which also serves as the qualifier that separates this key from the
                // general listener.
                setupSnapshotListenerWithRetry(
                    getCollectionRefOfSessionFilterGroups(
                        slug,
                        lang
                    ).whereArrayContains("attendee_types", attendeeType),
                    listenerInfo(
                        getCollectionRefOfSessionFilterGroups(slug, lang),
                        attendeeType, clearOnUpdate = true
                    ),
                    SessionFilterSnapshotHandler(attendeeType, slug, lang)
                )
                // Speaker filter groups for one attendee type, handled by
                // AttendeeTypeFilterListener.
                setupSnapshotListenerWithRetry(
                    getCollectionRefOfSpeakerFilterGroups(slug, lang).whereArrayContains(
                        "attendee_types",
                        attendeeType
                    ),
                    listenerInfo(
                        getCollectionRefOfSpeakerFilterGroups(slug, lang),
                        attendeeType, clearOnUpdate = true
                    ),
                    AttendeeTypeFilterListener(attendeeType, slug, lang)
                )
            }

            // One sessions listener per view token that the user has.
            viewTokens.forEach { viewToken ->
                _sessionsByAttendeeType.onNext(
                    (_sessionsByAttendeeType.value ?: mapOf()) + (
                            viewToken to Failure(NotYetRequestedError())
                            )
                )
                // The token's map entry is seeded with NotYetRequested just before this
                // registration, because SessionsSnapshotHandler ignores snapshots for tokens that
                // have no entry. Its first snapshot then takes the full-rebuild branch. The query
                // needs permissions.view to contain the token and entity_type to be session.
                setupSnapshotListenerWithRetry(
                    getCollectionRefOfSessions(
                        slug, lang
                    ).whereArrayContains(permissionsField, viewToken)
                        .whereEqualTo("entity_type", "session")
                        .orderBy(timeField, Query.Direction.ASCENDING),
                    listenerInfo(
                        getCollectionRefOfSessions(slug, lang),
                        "session+" + viewToken,
                        clearOnUpdate = true
                    ),
                    SessionsSnapshotHandler(viewToken, slug, lang, permissionsField, timeField)
                )
            }

            // User-scoped listeners are registered only when signed in. After a signed-out update,
            // clearListenerRegistrations has already set bookmarks, schedule and notifications to
            // empty successes, and nothing replaces them.
            if (userId.isNotEmpty()) {
                // The connect key document sits outside any event path; a missing key field yields
                // an empty string.
                setupSnapshotListenerWithRetry(
                    getDocumentRefOfConnectKey(),
                    listenerInfo(getDocumentRefOfConnectKey(), clearOnUpdate = true)
                ) { snapshot, error ->
                    if (error != null) _key.onNext(Failure(SocketConnectionError(error))) else if (snapshot != null) _key.onNext(
                        Success(
                            snapshot.getString("key").orEmpty()
                        )
                    )
                }

                // Get user schedule data
                setupSnapshotListenerWithRetry(
                    getCollectionRefOfSchedule(userId, slug),
                    listenerInfo(getCollectionRefOfSchedule(userId, slug), clearOnUpdate = true)
                ) { snapshot, error ->
                    when {
                        // The else branch runs only if Firestore passes neither a snapshot nor an
                        // error.
                        error != null -> _userSessions.onNext(Failure(SocketConnectionError(error)))
                        snapshot != null -> _userSessions.onNext(
                            Success(snapshot.documents.mapNotNull {
                                it.toObjectOrNull(UserSchedule::class.java)
                            })
                        )
                        else -> {
                            Timber.w("Error querying user schedules data")
                            _userSessions.onNext(Failure(FirebaseError()))
                        }
                    }
                }

                // Get user bookmarks data
                setupSnapshotListenerWithRetry(
                    getCollectionRefOfBookmarks(userId, slug),
                    listenerInfo(getCollectionRefOfBookmarks(userId, slug), clearOnUpdate = true)
                ) { snapshot: QuerySnapshot?, error: FirebaseFirestoreException? ->
                    when {
                        // CreateBookmarkSource writes one empty document per bookmarked session
                        // ID, so only the document IDs are read here.
                        error != null -> _bookmarks.onNext(Failure(SocketConnectionError(error)))
                        snapshot != null -> try {
                            _bookmarks.onNext(Success(snapshot.documents.mapNotNull {
                                try {
                                    it.id
                                } catch (e: Exception) {
                                    Timber.e(e, "Error parsing bookmarks doc: $it")
                                    null
                                }
                            }))
                        } catch (e: RuntimeException) {
                            Timber.e(e, "Error parsing bookmarks")
                            _bookmarks.onNext(Failure(ParsingError(e)))
                        }
                    }
                }

                // Get user notifications data
                setupSnapshotListenerWithRetry(
                    getCollectionRefOfUserNotifications(userId, slug).orderBy(
                        "timestamp",
                        Query.Direction.DESCENDING
                    ),
                    listenerInfo(
                        getCollectionRefOfUserNotifications(
                            userId,
                            slug
                        ), clearOnUpdate = true
                    )
                ) { snapshot, error ->
                    when {
                        // Notifications arrive newest first and are converted from Communique to
                        // UserNotification; documents that fail to parse are dropped.
                        error != null -> _notifications.onNext(Failure(SocketConnectionError(error)))
                        snapshot != null -> {
                            val userNotifications = snapshot.documents.mapNotNull {
                                it.toObjectOrNull(Communique::class.java)
                            }.map { it.mapToUserNotification() }
                            Timber.d("fetchNotifications: ${userNotifications.size}")
                            _notifications.onNext(Success(userNotifications))
                        }
                        else -> {
                            Timber.w("Error parsing user notifications")
                            _notifications.onNext(Failure(FirebaseError()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-creates the FAQ and Wave listeners when the slug and wave pair changes and the slug, wave
     * and language are all non-empty; the language is not part of the comparison. Example: (next,
     * w1) followed by (next, w1) does nothing, while (next, w2) removes both wave listeners and
     * registers new ones.
     */
    private fun updateWaveData(
        eventWave: Pair<String, String>,
        lang: String
    ) {
        if (eventWave.first.isNotEmpty() && eventWave.second.isNotEmpty() && currentEventWave != eventWave && lang.isNotEmpty()) {
            currentEventWave = eventWave
            // Registrations are removed before their keys are dropped from the map. Reversing the
            // two steps would lose the handles and leave the old listeners running.
            listenersByKey.filter { it.key.clearOnWaveUpdate }.forEach { it.value.remove() }
            listenersByKey.keys.removeAll { it.clearOnWaveUpdate }
            setupSnapshotListenerWithRetry(
                getCollectionRefOfFaqModules(eventWave.first, lang, eventWave.second)
                    .whereEqualTo("module_type", "faq-block"),
                listenerInfo(
                    getCollectionRefOfFaqModules(
                        eventWave.first,
                        lang,
                        eventWave.second
                    ), clearOnWaveUpdate = true
                )
            ) { querySnapshot, error ->
                if (error != null) {
                    _faq.onNext(Failure(SocketConnectionError(error)))
                } else if (querySnapshot != null && !querySnapshot.isEmpty) {
                    _faq.onNext(Success(querySnapshot.documents.mapNotNull {
                        it.toObjectOrNull(
                            FaqModule::class.java
                        )
                    }))
                } else {
                    // Reached for a null or empty snapshot, so a wave with no faq-block modules
                    // publishes NoDataError instead of an empty success.
                    _faq.onNext(Failure(NoDataError(Error("No data returned."))))
                    Timber.d("Faq data: null")
                }
            }
            setupSnapshotListenerWithRetry(
                getEventLanguageWaveDocRef(eventWave.first, lang, eventWave.second),
                listenerInfo(
                    getEventLanguageWaveDocRef(eventWave.first, lang, eventWave.second),
                    clearOnWaveUpdate = true
                )
            ) { documentSnapshot, error ->
                if (error != null) {
                    _wave.onNext(Failure(SocketConnectionError(error)))
                } else {
                    try {
                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            val wave = documentSnapshot.toObject(Wave::class.java)
                            // Copies the document ID onto the Wave model's id.
                            wave?.id = documentSnapshot.id
                            _wave.onNext(Success(wave))
                        } else {
                            _wave.onNext(Failure(FirebaseError()))
                            Timber.e("Wave data: null")
                        }
                    } catch (e: RuntimeException) {
                        Timber.e(e, "Error parsing wave doc")
                        _wave.onNext(Failure(ParsingError(e)))
                    }
                }
            }
        }
    }

    /**
     * The write happens inside Single.create's subscribe, so nothing is written until the returned
     * Single is subscribed.
     */
    override fun addBookmark(sessionId: String): Single<Result<Unit>> {
        return Single.create(CreateBookmarkSource(sessionId))
    }

    /**
     * The read-only fetches here follow one pattern: the shared Flowable passes through
     * filterNotYetRequested and distinctUntilChanged, so consecutive equal results are emitted
     * once.
     */
    override fun fetchBookmarkedSessionIds(): Flowable<Result<List<String>>> {
        val listFlowable =
            bookmarks.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchConnectKey(): Flowable<Result<String>> {
        val listFlowable = key.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchEvents(): Flowable<Result<List<Event>>> {
        val listFlowable = events.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchExperiences(): Flowable<Result<Experiences>> {
        val listFlowable = experiences.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchFaq(): Flowable<Result<List<FaqModule>>> {
        val listFlowable = faq.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    /**
     * A one-off server read, unlike the other fetches, which follow live listeners;
     * FilterGroupsLoader does the work.
     */
    override fun fetchInviteOnlySessionFilters(
        attendeeTypes: List<String>
    ): Single<List<FilterGroup.Filter>> {
        return Single.create(FilterGroupsLoader(attendeeTypes))
    }

    override fun fetchLocationImages(): Flowable<Result<LocationImages>> {
        val listFlowable = locationImages.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchMapConfiguration(): Flowable<Result<MapConfiguration>> {
        val listFlowable = mapConfiguration.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    /**
     * The general feed drives the combination: combineLatest emits nothing until it has a value.
     */
    override fun fetchNewsFeed(): Flowable<Result<List<NewsItem>>> {
        val driverFlowable =
            newsFeed.filterNotYetRequested().distinctUntilChanged().observeOn(Schedulers.io())
        // In the per-attendee-type feeds, failed or not-yet-loaded entries are skipped and the
        // rest are flattened. They are then deduplicated through a hash set, which removes items
        // equal under NewsItem equality and loses their order. An empty map yields an empty set,
        // so the combined flow emits as soon as the general feed has a value.
        val othersFlowable = newsFeedByAttendeeType.observeOn(Schedulers.io()).map { lists ->
            lists.values.mapNotNull { result -> if (result is Success) result.value else null }
        }.map { it.flatten().toHashSet() }.distinctUntilChanged()
        // NewsFeedCombiner unions the general list with the per-type set, so an item present in
        // both appears once.
        return Flowable.combineLatest(driverFlowable, othersFlowable, NewsFeedCombiner<Result<List<NewsItem>>, Set<NewsItem>, Result<List<NewsItem>>>())
            .distinctUntilChanged()
    }

    override fun fetchNotifications(): Flowable<Result<List<UserNotification>>> {
        val listFlowable = notifications.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchOfficeHours(): Flowable<Result<List<SessionDetail>>> {
        val listFlowable = officeHours.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchOfficeHoursTracks(): Flowable<Result<List<OfficeHoursTrack>>> {
        val listFlowable = officeHoursThemes.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchSearchConfigData(): Flowable<Result<SearchConfigData>> {
        val listFlowable = searchConfigData.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    /**
     * Emits the event whose slug matches the stored selection, or absent while events are not
     * loaded or no slug matches.
     */
    override fun fetchSelectedEvent(): Flowable<Optional<Event>> {
        return selectedEventFlowable.distinctUntilChanged()
    }

    /**
     * General filter groups are combined with the union of every successful per-attendee-type
     * list; AttendeeTypeSessionFilterCombiner re-sorts the result by order.
     */
    override fun fetchSessionFilters(): Flowable<Result<List<FilterGroup>>> {
        val driverFlowable =
            sessionFilterGroups.filterNotYetRequested().distinctUntilChanged()
        val othersFlowable = sessionFilterGroupsByAttendeeType.map { result ->
            result.values.mapNotNull { if (it is Success) it.value else null }
        }.map { it.flatten().toHashSet() }.distinctUntilChanged()
        return Flowable.combineLatest(
            driverFlowable.observeOn(Schedulers.io()),
            othersFlowable.observeOn(Schedulers.io()),
            AttendeeTypeSessionFilterCombiner<Result<List<FilterGroup>>, Set<FilterGroup>, Result<List<FilterGroup>>>()
        ).distinctUntilChanged()
    }

    override fun fetchSessionUpdates(): Flowable<Result<List<EntityHolder<SessionDetail>>>> {
        val sessionUpdates = sessionUpdates
        // A Success holding a null list becomes Success with an empty list, so the combiner always
        // has a list to union.
        val driverFlowable =
            sessionUpdates.filterNotYetRequested().map { result ->
                if (result is Success) Success(result.value.orEmpty()) else result
            }.distinctUntilChanged()
        // A failed per-token entry contributes an empty list instead of failing the merge.
        // toSet() keeps the first occurrence of each holder.
        val othersFlowable = sessionUpdatesByAttendeeType.map { result ->
            result.values.map { if (it is Success) it.value.orEmpty() else emptyList() }
        }.map { lists -> lists.flatten().toSet() }.distinctUntilChanged()
        // AttendeeSessionCombiner unions both sides and sorts by the wrapped session.
        return Flowable.combineLatest(
            driverFlowable.observeOn(Schedulers.io()),
            othersFlowable.observeOn(Schedulers.io()),
            AttendeeSessionCombiner<Result<List<EntityHolder<SessionDetail>>>, Set<EntityHolder<SessionDetail>>, Result<List<EntityHolder<SessionDetail>>>>()
        ).distinctUntilChanged()
    }

    /**
     * Unlike most fetches, the driver does not pass through filterNotYetRequested. A
     * NotYetRequested failure left by clearListenerRegistrations therefore reaches ResultMerger
     * and, as the left side, wins until the public sessions load.
     */
    override fun fetchSessions(): Flowable<Result<List<SessionDetail>>> {
        val driverFlowable =
            sessions.map { result ->
                if (result is Success) Success(result.value.orEmpty()) else result
            }.distinctUntilChanged()
        // Each token's sessions are kept only if their permissions.view contains that token, after
        // trimming both sides; duplicates across tokens are then removed. A failed token entry
        // contributes nothing, and the result is always a Success. Example: key ' vip' with
        // sessions whose view lists are [vip] and [staff] keeps only the first.
        val othersFlowable = sessionsByAttendeeType.map { result ->
            Success(result.flatMap { entry ->
                val entrySessions = entry.value.let { if (it is Success) it.value.orEmpty() else emptyList() }
                entrySessions.filter {
                    it.permissions?.view?.any { view ->
                        view.trim() ==
                                entry.key.trim()
                    } == true
                }
            }.distinct()) as Result<List<SessionDetail>>
        }.distinctUntilChanged()
        // ResultMerger lets a failure on either side win; otherwise it unions both lists and sorts
        // them.
        return Flowable.combineLatest(
            driverFlowable.observeOn(Schedulers.io()),
            othersFlowable.observeOn(Schedulers.io()), ResultMerger<Result<List<SessionDetail>>, Result<List<SessionDetail>>, Result<List<SessionDetail>>>()
        ).distinctUntilChanged()
    }

    /**
     * Speaker filters merge in the same way, with FilterResultCombiner combining the general
     * result and the per-type set.
     */
    override fun fetchSpeakerFilters(): Flowable<Result<List<FilterGroup>>> {
        val driverFlowable = speakerFilterGroups.filterNotYetRequested().distinctUntilChanged()
        val othersFlowable = speakerFilterGroupsByAttendeeType.map { result ->
            result.values.mapNotNull { if (it is Success) it.value else null }
        }.map { it.flatten().toHashSet() }.distinctUntilChanged()
        return Flowable.combineLatest(
            driverFlowable.observeOn(Schedulers.io()),
            othersFlowable.observeOn(Schedulers.io()),
            FilterResultCombiner()
        ).distinctUntilChanged()
    }

    override fun fetchSpeakers(): Flowable<Result<List<SpeakerDetail>>> {
        val listFlowable = speakers.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchSponsors(): Flowable<Result<List<Exhibitor>>> {
        val listFlowable = sponsors.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchSurveys(): Flowable<Result<List<Survey>>> {
        val listFlowable = surveys.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchUserSessions(): Flowable<Result<List<UserSchedule>>> {
        val listFlowable = userSessions.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchVersion(): Flowable<Result<VersionConfig>> {
        val listFlowable = version.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    override fun fetchWave(): Flowable<Result<Wave>> {
        val listFlowable = wave.filterNotYetRequested().distinctUntilChanged()
        return listFlowable
    }

    /**
     * Emits Success(true) once the read flag is written, and Success(false) when signed out or
     * when the write fails.
     */
    override fun markNotificationRead(userNotificationId: String): Single<Result<Boolean>> {
        return Single.create(MarkNotificationRead(userNotificationId))
    }

    /**
     * Emits Failure(UnauthenticatedError) when signed out and Failure(FirebaseError) when the
     * delete fails.
     */
    override fun removeBookmark(sessionId: String): Single<Result<Unit>> {
        return Single.create(DeleteBookmarkSource(sessionId))
    }

    /**
     * Remove any listeners that should be updated when user data updates, and reset the
     * user-dependent data.
     */
    private fun clearListenerRegistrations() {
        // Only listeners flagged clearOnDataUpdate are removed, so the version, events and wave
        // listeners survive a user or event change. Each registration is removed before its key is
        // dropped, so no listener is left running without a handle in the map.
        listenersByKey.filter { it.key.clearOnDataUpdate }.forEach { it.value.remove() }
        listenersByKey.keys.removeAll { it.clearOnDataUpdate }
        // User-specific streams reset to empty successes, so the previous user's bookmarks,
        // notifications and schedule disappear at once instead of showing as loading.
        _bookmarks.onNext(Success(listOf()))
        // Note that filtered sessions should disappear, but the non-filtered sessions should show as
        // "not yet available".
        _newsFeedByAttendeeType.onNext(mapOf())
        _notifications.onNext(Success(listOf()))
        _sessionFilterGroupsByAttendeeType.onNext(mapOf())
        _sessions.onNext(Failure(NotYetRequestedError()))
        _sessionsByAttendeeType.onNext(mapOf())
        _sessionUpdatesByAttendeeType.onNext(mapOf())
        _speakerFilterGroupsByAttendeeType.onNext(mapOf())
        _userSessions.onNext(Success(listOf()))
    }

    /**
     * Container for values used by all database paths
     */
    internal data class EventPathParams(
        val slug: String = "",
        val lang: String = "",
        val wave: String = ""
    )

    /**
     * Identity of a listener, compared by value as a map key: registering an equal ListenerInfo
     * replaces the existing listener. clearOnDataUpdate marks listeners that
     * clearListenerRegistrations drops, and clearOnWaveUpdate marks those that updateWaveData
     * drops.
     */
    internal data class ListenerInfo(
        val path: String,
        val qualifier: String? = null,
        val clearOnDataUpdate: Boolean = false,
        val clearOnWaveUpdate: Boolean = false
    )


    companion object {
        /**
         * Default map-config document ID. updateData's wave parameter falls back to it, and both
         * calls in this class leave wave unset, so the map listener reads maps/map.
         */
        const val DOCUMENT_MAP_CONFIG_DEFAULT = "map"

        // Document IDs
        private const val DOCUMENT_ANDROID = "android"
        private const val DOCUMENT_EXPERIENCES = "experiences"
        private const val DOCUMENT_SESSIONS = "sessions"
        private const val DOCUMENT_SPEAKERS = "speakers"
        private const val DOCUMENT_LOCATION_IMAGES = "location_images"
        private const val DOCUMENT_CONNECT = "connect"
        private const val DOCUMENT_SEARCH_DATA = "data"

        // Collections used in queries
        private const val COLLECTION_BOOKMARKS = "bookmarks"
        private const val COLLECTION_CONTENT_DOC_FAQ = "faq"
        private const val COLLECTION_EVENTS_DOC_LANG = "lang"
        private const val COLLECTION_EVENTS = "events"
        private const val COLLECTION_FILTERS = "filters"
        private const val COLLECTION_GROUPS = "groups"
        private const val COLLECTION_MAPS = "maps"
        private const val COLLECTION_MODULES = "modules"
        private const val COLLECTION_SCHEDULE = "schedule"
        private const val COLLECTION_SESSIONS = "sessions"
        private const val COLLECTION_SPEAKERS = "speakers"
        private const val COLLECTION_SURVEYS = "surveys"
        private const val COLLECTION_USERS = "users"
        private const val COLLECTION_WAVES = "waves"
        private const val COLLECTION_VERSION_CHECK = "version-check"
        private const val COLLECTION_NOTIFICATIONS = "notifications"
        private const val COLLECTION_FEEDS = "newsfeed"
        private const val COLLECTION_EXHIBITORS = "exhibitors"
        private const val COLLECTION_KEYS = "keys"
        private const val COLLECTION_PAGES = "pages"
        private const val COLLECTION_EXPERIENCES = "experiences"
        private const val COLLECTION_SEARCH = "search"
        private const val COLLECTION_THEME_TOPICS = "expert-themes"
        private const val COLLECTION_NOTIFICATIONS_ATTR_READ = "read"

        private const val SNAPSHOT_LISTENER_RETRY_INTERVAL_SECCONDS = 10L
    }


  /**
   * BiFunction that finds the event with the given slug in a successful result of events.
   */
  private object FindEventBySlug :
      BiFunction<String, Result<List<Event>>, Optional<Event>> {
    /**
     * Returns absent when events are not a Success, when the list is null, or when no event has
     * the slug. With duplicate slugs, the first in list order wins.
     */
    override fun apply(
      slug: String,
      events: Result<List<Event>>
    ): Optional<Event> =
        Optional.fromNullable(
            (events as? Success<List<Event>>)?.value?.firstOrNull {
              it.slug == slug
            }
        )
  }

  /** Manually flattens the nested lists of group [FilterGroup]s. */
  private object FlattenToSet : Function<List<List<FilterGroup>>, Set<FilterGroup>> {
    override fun apply(topLevelGroups: List<List<FilterGroup>>): Set<FilterGroup> =
        topLevelGroups.fold(setOf()) { setOfGroups, groups ->
          setOfGroups union groups
        }
  }

  private object EventOptionalToInfo : Function<Optional<Event>, Optional<EventPathParams>> {
    override fun apply(eventOptional: Optional<Event>): Optional<EventPathParams> =
        Optional.fromNullable(
            eventOptional.orNull()?.let {
              EventPathParams(
                  slug = it.slug,
                  lang = it.default_language,
                  wave = it.wave
              )
            }
        )
  }

  private val clearOnWaveUpdate: (ListenerInfo) -> Boolean = { it.clearOnWaveUpdate }

  /**
   * Same bookmark write as addBookmark, with the Single typed as Result<Void>.
   */
  fun bookmarkSession(sessionId: String): Single<Result<Void>> =
      Single.create(CreateBookmarkSource<Result<Void>>(sessionId))

  /**
   * Writes read = true onto the user's notification document in the current event. T is inferred
   * as Result<Boolean> from markNotificationRead. Firestore failures are emitted as
   * Success(false); only an exception thrown while building the write reaches onError.
   */
  private inner class MarkNotificationRead<T : Any>(
    private val userNotificationId: String
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      // A subscriber that has already disposed gets nothing, and no write is made.
      if (emitter.isDisposed) return
      try {
        val uid = currentUserId
        // A null or blank user means no write, and the result is Success(false).
        if (uid.isNullOrBlank()) {
          Timber.d("notification $userNotificationId failed to marked it as read: no user")
          @Suppress("UNCHECKED_CAST") // we know T is Result<Boolean>
          emitter.onSuccess(Success(false) as T)
          return
        }

        val doc =
            getCollectionRefOfUserNotifications(uid, currentEventSlug).document(userNotificationId)
        // The merge option keeps the notification's other fields and sets only read; set without
        // merge would replace the whole document.
        val payload = mapOf("read" to true)
        doc
            .set(payload, SetOptions.merge())
            .addOnSuccessListener(MarkReadSuccessListener(emitter))
            .addOnFailureListener(MarkReadFailureListener(emitter))
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }

    private inner class MarkReadSuccessListener(
      private val emitter: SingleEmitter<T>
    ) : OnSuccessListener<Void> {
      override fun onSuccess(aVoid: Void?) {
        Timber.v("notification $userNotificationId marked as read")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Boolean>
        emitter.onSuccess(Success(true) as T)
      }
    }

    private inner class MarkReadFailureListener(
      private val emitter: SingleEmitter<T>
    ) : OnFailureListener {
      override fun onFailure(firebaseException: Exception) {
        Timber.d(firebaseException, "notification $userNotificationId failed to marked it as read")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Boolean>
        emitter.onSuccess(Success(false) as T)
      }
    }
  }

  /**
   * Deletes the bookmark document named by the session ID under the current user and event; the
   * bookmarks listener's next snapshot then no longer contains that ID. Exceptions thrown while
   * building the call go to onError.
   */
  private inner class DeleteBookmarkSource<T : Any>(private val sessionId: String) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      if (emitter.isDisposed) return
      try {
        val uid = currentUserId
        if (uid.isNullOrBlank()) {
          // These unchecked casts hold only while removeBookmark creates this source with T =
          // Result<Unit>.
          @Suppress("UNCHECKED_CAST") // we know T is Result<Unit>
          emitter.onSuccess(Failure(UnauthenticatedError()) as T)
          return
        }
        val doc =
            getCollectionRefOfBookmarks(uid, currentEventSlug).document(sessionId)
        doc
            .delete()
            .addOnSuccessListener(BookmarkSuccessListener(emitter))
            .addOnFailureListener(BookmarkFailureListener(emitter))
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }

    private inner class BookmarkSuccessListener(
      private val emitter: SingleEmitter<T>
    ) : OnSuccessListener<Void> {
      override fun onSuccess(aVoid: Void?) {
        Timber.v("sessionId $sessionId bookmarked")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Void>
        emitter.onSuccess(Success<Void>() as T)
      }
    }

    private inner class BookmarkFailureListener(
      private val emitter: SingleEmitter<T>
    ) : OnFailureListener {
      override fun onFailure(firebaseException: Exception) {
        Timber.d(firebaseException, "sessionId $sessionId failed to bookmark")

        @Suppress("UNCHECKED_CAST") // we know T is Result<Void>
        emitter.onSuccess(Failure(FirebaseError()) as T)
      }
    }
  }

  // Inner classes to wrap lambdas in a class type
  private inner class CollectionSnapshotListener(
    private val listenerInfo: ListenerInfo,
    private val registration: Query,
    private val onSnapshot: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit
  ) : EventListener<QuerySnapshot> {
    /**
     * Logs the change counts, hands the snapshot or error to the handler, and on error drops this
     * listener's map entry and schedules a re-registration ten seconds later. Firestore sends no
     * further events to a listener after an error, so without this retry the stream would stay
     * failed.
     */
    override fun onEvent(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
      val qualifierSuffix = listenerInfo.qualifier?.let { ":$it" } ?: ""

      // Get document changes for additional transparency
      val changes = snapshot?.documentChanges ?: emptyList()
      val addedCount = changes.count { it.type == DocumentChange.Type.ADDED }
      val modifiedCount = changes.count { it.type == DocumentChange.Type.MODIFIED }
      val removedCount = changes.count { it.type == DocumentChange.Type.REMOVED }

      Timber.v(
        "onSnapshot for collection: ${listenerInfo.path}$qualifierSuffix -> " +
          "${snapshot?.documents?.size ?: 0} documents " +
          "($addedCount added, $modifiedCount modified, $removedCount removed)"
      )
      // The handler runs first, so the failure reaches the subject before the retry is scheduled.
      onSnapshot(snapshot, error)
      if (error != null) {
        Timber.d(error, "Snapshot listener for $listenerInfo failed.")
        // Dropping the entry means the later re-registration finds no old listener under this key
        // to remove.
        listenersByKey.remove(listenerInfo)
        Timber.v("Snapshot listener for $listenerInfo removed (${listenersByKey.size} total)")
        // Retry after 10 seconds
        val retryDisposable =
            Single.timer(10, TimeUnit.SECONDS)
                .applyCommonSchedulers()
                .subscribe(CollectionRetryAction())
        // The timer is kept in disposables, so disposing the composite cancels a pending retry.
        disposables.add(retryDisposable)
      }
    }

    /**
     * Re-registers the same query, info and handler. Going through setupSnapshotListenerWithRetry,
     * this replaces whatever listener holds the key at that moment.
     */
    private inner class CollectionRetryAction : Consumer<Long> {
      override fun accept(aLong: Long) {
        Timber.v("Recreating snapshot listener for ${listenerInfo}")
        setupSnapshotListenerWithRetry(registration, listenerInfo, onSnapshot)
      }
    }
  }

  /**
   * Document twin of the collection wrapper, with the same handler-then-retry sequence; it logs
   * the raw document data instead of change counts.
   */
  private inner class DocumentSnapshotListener(
    private val listenerInfo: ListenerInfo,
    private val registration: DocumentReference,
    private val onSnapshot: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit
  ) : EventListener<DocumentSnapshot> {
    override fun onEvent(
      documentSnapshot: DocumentSnapshot?,
      error: FirebaseFirestoreException?
    ) {
      val qualifierSuffix = listenerInfo.qualifier?.let { ":$it" } ?: ""
      Timber.v("onSnapshot for document: ${listenerInfo.path}$qualifierSuffix -> ${documentSnapshot?.data}")
      onSnapshot(documentSnapshot, error)
      if (error != null) {
        Timber.d(error, "Snapshot listener for $listenerInfo failed.")
        listenersByKey.remove(listenerInfo)
        Timber.v("Snapshot listener for $listenerInfo removed (${listenersByKey.size} total)")
        // Retry after 10 seconds
        val retryDisposable =
            Single.timer(10, TimeUnit.SECONDS)
                .applyCommonSchedulers()
                .subscribe(DocumentRetryAction())
        disposables.add(retryDisposable)
      }
    }

    private inner class DocumentRetryAction : Consumer<Long> {
      override fun accept(aLong: Long) {
        Timber.v("Recreating snapshot listener for ${listenerInfo}")
        setupSnapshotListenerWithRetry(registration, listenerInfo, onSnapshot)
      }
    }
  }

  /**
   * Handles one attendee type's news feed. Each call replaces only that type's entry and keeps the
   * other entries. Example: {a: Success([x])} plus a snapshot for b with [y] gives {a:
   * Success([x]), b: Success([y])}.
   */
  private inner class NewsFeedSnapshotHandler(
    private val attendeeType: String,
    private val eventSlug: String,
    private val lang: String
  ) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
    override fun invoke(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
      if (error != null) {
        _newsFeedByAttendeeType.onNext(
            _newsFeedByAttendeeType.value.orEmpty() +
                (attendeeType to Failure(SocketConnectionError(error)))
        )
      } else if (snapshot != null) {
        val newsFeed =
            snapshot.documents
                .mapNotNull { it.toObjectOrNull(Communique::class.java) }
                .map { it.mapToNewsFeedItem() }

        // Update only this attendee type's news feed
        _newsFeedByAttendeeType.onNext(
            _newsFeedByAttendeeType.value.orEmpty() +
                (attendeeType to Success(newsFeed))
        )
      } else {
        // Reached only when Firestore passes neither a snapshot nor an error.
        Timber.e("Error querying newsfeed data")
        _newsFeedByAttendeeType.onNext(
            _newsFeedByAttendeeType.value.orEmpty() +
                (attendeeType to Failure(FirebaseError()))
        )
      }
    }
  }

  /**
   * Session filter groups for one attendee type: parsed, passed through VisibleGroupFilter, sorted
   * by order, and stored under the type's key.
   */
  private inner class SessionFilterSnapshotHandler(
    private val attendeeType: String,
    private val eventSlug: String,
    private val lang: String
  ) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
    override fun invoke(snapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
      if (error != null) {
        _sessionFilterGroupsByAttendeeType.onNext(
            _sessionFilterGroupsByAttendeeType.value.orEmpty() +
                (attendeeType to Failure(SocketConnectionError(error)))
        )
      } else if (snapshot != null) {
        val filterGroups =
            snapshot.documents
                .asSequence()
                .mapNotNull { it.toObjectOrNull(FilterGroup::class.java) }
                .map(VisibleGroupFilter)
                .sortedWith(ByOrderComparator)
                .toList()

        // Update only this attendee type's filter groups
        _sessionFilterGroupsByAttendeeType.onNext(
            _sessionFilterGroupsByAttendeeType.value.orEmpty() +
                (attendeeType to Success(filterGroups))
        )
      }
    }
  }

  /** Used to implicitly sort the filtered groups by the order number given to each filter. */
  private object ByOrderComparator : Comparator<FilterGroup> {
    /**
     * Ascending by order; groups with equal order keep their incoming order, because sortedWith is
     * stable.
     */
    override fun compare(left: FilterGroup, right: FilterGroup): Int {
      return left.order compareTo right.order
    }
  }


    /**
     * Speaker filter groups for one attendee type. Options hidden on mobile are removed from each
     * group before the groups are sorted by order.
     */
    internal inner class AttendeeTypeFilterListener(private val attendeeType: String, private val eventSlug: String, private val lang: String) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
        override fun invoke(querySnapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
            if (error != null) {
                _speakerFilterGroupsByAttendeeType
                        .onNext(_speakerFilterGroupsByAttendeeType.value.orEmpty() + (attendeeType to Failure(SocketConnectionError(error))))
            } else if (querySnapshot != null) {
                val filterGroups = querySnapshot.documents
                        .mapNotNull { it.toObjectOrNull(FilterGroup::class.java) }
                        // Keeps only the options that are shown on mobile
                        .map { group -> group.copy(options = group.options.filter { !it.hidden_on_mobile }) }
                        .sortedWith(FilterGroupOrderComparator())
                _speakerFilterGroupsByAttendeeType
                        .onNext(_speakerFilterGroupsByAttendeeType.value.orEmpty() + (attendeeType to Success(filterGroups)))
            }
        }

        /**
         * Casts both arguments to FilterGroup, so it can only sort lists of FilterGroup despite
         * its type parameter.
         */
        inner class FilterGroupOrderComparator<T> : Comparator<T> {
            override fun compare(a: T, b: T) = (a as FilterGroup).order.compareTo((b as FilterGroup).order)
        }
    }

    /**
     * Matches sessions whose id equals the changed document's ID; SessionsSnapshotHandler uses it
     * for REMOVED changes.
     */
    private class RemovedSessionIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    /**
     * Same match by id, used by SessionsSnapshotHandler to drop the old copy on a MODIFIED change.
     */
    private class ModifiedSessionIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    private class ModifiedDocumentIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    private class RemovedDocumentIdPredicate(private val docChange: DocumentChange) : (SessionDetail) -> Boolean {
        override fun invoke(detail: SessionDetail): Boolean = detail.id == docChange.document.id
    }

    /**
     * Keeps one view token's sessions in step with its listener. With a Success entry it applies
     * the snapshot's changes; otherwise it rebuilds from all documents. Both paths also publish
     * that token's change holders.
     */
    private inner class SessionsSnapshotHandler(
            private val viewToken: String,
            private val eventSlug: String,
            private val lang: String,
            private val viewTokensFieldPath: FieldPath,
            private val startTimeFieldPath: FieldPath
    ) : (QuerySnapshot?, FirebaseFirestoreException?) -> Unit {
        override fun invoke(querySnapshot: QuerySnapshot?, error: FirebaseFirestoreException?) {
            if (error != null) {
                // An error stores failures for the token in both maps, so the first snapshot after
                // the retry rebuilds from scratch.
                _sessionsByAttendeeType.onNext(_sessionsByAttendeeType.value.orEmpty() + (viewToken to Failure(SocketConnectionError(error))))
                _sessionUpdatesByAttendeeType.onNext(_sessionUpdatesByAttendeeType.value.orEmpty() + (viewToken to Failure(SocketConnectionError(error))))
            } else if (querySnapshot != null) {
                val sessions = _sessionsByAttendeeType.value.orEmpty()[viewToken]
                // No entry means the token was never seeded or the maps were cleared by
                // clearListenerRegistrations; the snapshot is then ignored.
                if (sessions != null) {
                    // Apply the incremental changes to the sessions already loaded
                    if (sessions is Success<*>) {
                        // Only Success<*> is checked, so the value needs a cast back to a session
                        // list; a null list starts empty.
                        val viewSessions = (sessions.value as List<SessionDetail>?).orEmpty().toMutableList()
                        // An ADDED change whose document fails to parse is skipped. A MODIFIED
                        // change that fails to parse still removes the old entry and adds nothing.
                        querySnapshot.documentChanges.forEach {
                            when (it.type) {
                                DocumentChange.Type.ADDED -> {
                                    it.document.toObjectOrNull(SessionDetail::class.java)?.let { newSession ->
                                        viewSessions.add(
                                                element = newSession
                                        )
                                    }
                                }
                                DocumentChange.Type.MODIFIED -> {
                                    viewSessions.removeAll(ModifiedSessionIdPredicate(it))
                                    it.document.toObjectOrNull(SessionDetail::class.java)?.let { modifiedSession ->
                                        viewSessions.add(
                                                element = modifiedSession
                                        )
                                    }
                                }
                                DocumentChange.Type.REMOVED -> {
                                    viewSessions.removeAll(RemovedSessionIdPredicate(it))
                                }
                            }
                        }
                        _sessionsByAttendeeType.onNext(_sessionsByAttendeeType.value.orEmpty() + (viewToken to Success(viewSessions)))
                        _sessionUpdatesByAttendeeType.onNext(
                                _sessionUpdatesByAttendeeType.value.orEmpty() +
                                        (viewToken to Success(modelUpdates(viewSessions, querySnapshot.documentChanges)))
                        )
                    } else {
                        // Full rebuild from the query's ordered documents; the holders mark each
                        // document by this snapshot's changes.
                        val viewSessions = querySnapshot.documents.mapNotNull { it.toObjectOrNull(SessionDetail::class.java) }
                        _sessionsByAttendeeType.onNext(_sessionsByAttendeeType.value.orEmpty() + (viewToken to Success(viewSessions)))
                        _sessionUpdatesByAttendeeType.onNext(
                                _sessionUpdatesByAttendeeType.value.orEmpty() +
                                        (viewToken to Success(modelUpdates(viewSessions, querySnapshot.documentChanges)))
                        )
                    }
                }
            }
        }
    }

    private object ClearOnDataUpdatePredicate : (ListenerInfo) -> Boolean {
        override fun invoke(it: ListenerInfo): Boolean = it.clearOnDataUpdate
    }

    /**
     * Writes an empty document named by the session ID under the current user's bookmarks. The
     * bookmarks listener reads only document IDs, so the empty body is enough. Results are emitted
     * through a cast to Result<Nothing?>, so T has to be a Result type.
     */
    inner class CreateBookmarkSource<T : Any>(
            private val sessionId: String
    ) : SingleOnSubscribe<T> {
        override fun subscribe(emitter: SingleEmitter<T>) {
            try {
                // A disposed subscriber gets nothing, and no write is made.
                if (!emitter.isDisposed) {
                    val userId = currentUserId
                    if (!userId.isNullOrBlank()) {
                        // set without merge replaces any existing bookmark document with this
                        // empty one, so bookmarking twice leaves one document.
                        val map = HashMap<String, Any>()
                        getCollectionRefOfBookmarks(userId, currentEventSlug)
                                .document(sessionId)
                                .set(map.toMap())
                                .addOnSuccessListener(BookmarkSuccessListener(emitter))
                                .addOnFailureListener(BookmarkFailureListener(emitter))
                    } else {
                        (emitter as SingleEmitter<Result<Nothing?>>)
                                .onSuccess(Failure(UnauthenticatedError()))
                    }
                }
            } catch (error: Exception) {
                emitter.onError(error)
            }
        }

        private inner class BookmarkSuccessListener(private val emitter: SingleEmitter<T>) : OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                Timber.v("sessionId $sessionId bookmarked")
                (emitter as SingleEmitter<Result<Nothing?>>).onSuccess(Success())
            }
        }

        private inner class BookmarkFailureListener(private val emitter: SingleEmitter<T>) : OnFailureListener {
            override fun onFailure(error: Exception) {
                Timber.d(error, "sessionId $sessionId failed to bookmark")
                (emitter as SingleEmitter<Result<Nothing?>>).onSuccess(Failure(FirebaseError()))
            }
        }
    }

    /**
     * Reads session filter groups once from the server, for the current slug and the current
     * event's default language. It emits the invite-only options offered to any of the given
     * attendee types; a failed read goes to onError.
     */
    private inner class FilterGroupsLoader(private val attendeeTypes: List<String>) : SingleOnSubscribe<List<FilterGroup.Filter>> {
        override fun subscribe(emitter: SingleEmitter<List<FilterGroup.Filter>>) {
            // Source.SERVER skips the local cache, so the read fails when the server cannot be
            // reached instead of returning cached data.
            getCollectionRefOfSessionFilterGroups(currentEventSlug, (EventRepository.currentEvent.orNull() as EventData?)?.defaultLanguage.orEmpty())
                    .get(Source.SERVER)
                    .addOnSuccessListener(FilterGroupsSnapshotListener(emitter))
                    .addOnFailureListener { emitter.onError(it) }
        }

        private inner class FilterGroupsSnapshotListener(private val emitter: SingleEmitter<List<FilterGroup.Filter>>) : OnSuccessListener<QuerySnapshot> {
            override fun onSuccess(snapshots: QuerySnapshot) {
                // Both the group and each option must list one of the attendee types, and the
                // option's value must equal invite-only, ignoring case. Example: with types [vip],
                // a group for [vip] with options Invite-Only for [vip] and open for [vip] keeps
                // only the first. Empty types yield an empty list.
                emitter.onSuccess(snapshots.toObjects(FilterGroup::class.java)
                        .filter { it.attendee_types.any { attendeeTypes.contains(it) } }
                        .flatMap { it.options }
                        .filter { it.attendee_types.any { attendeeTypes.contains(it) } }
                        .filter { it.value.equals("invite-only", ignoreCase = true) }
                )
            }
        }
    }

    private inner class SessionFilterGroupsHelpers {
        inner class DocumentToFilterGroupMapper : (DocumentSnapshot) -> FilterGroup? {
            override fun invoke(doc: DocumentSnapshot): FilterGroup? = doc.toObjectOrNull(FilterGroup::class.java)
        }

        inner class SpeakerFilterGroupOrderComparator<T> : Comparator<T> {
            override fun compare(a: T, b: T) = (a as FilterGroup).order.compareTo((b as FilterGroup).order)
        }
    }

    private object VisibleOptionPredicate : (FilterGroup.Filter) -> Boolean {
        override fun invoke(option: FilterGroup.Filter): Boolean = !option.hidden_on_mobile
    }
}

// Keeps only sessions that have an instance.
internal object InstancedSessionsMapper :
  Function<Result<List<EntityHolder<SessionDetail>>>, Result<List<EntityHolder<SessionDetail>>>> {
  /**
   * Inside a success, a null list becomes an empty list before holders without an instance are
   * dropped.
   */
  override fun apply(
    sessionGroups: Result<List<EntityHolder<SessionDetail>>>
  ): Result<List<EntityHolder<SessionDetail>>> =
    sessionGroups.mapSuccess { d -> d?.filter { it.entity.instance != null } ?: emptyList() }
}

/**
 * Turns the per-token map into its lists, with each non-successful entry as an empty list; the
 * keys are discarded.
 */
internal object SessionListsMapper :
  Function<Map<String, Result<List<EntityHolder<SessionDetail>>>>, List<List<EntityHolder<SessionDetail>>>> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(
    attendeeTypeSessions: Map<String, Result<List<EntityHolder<SessionDetail>>>>
  ): List<List<EntityHolder<SessionDetail>>> =
    attendeeTypeSessions.values.map {
      (it as? Success<List<EntityHolder<SessionDetail>>>)?.value ?: emptyList()
    }
}

/**
 * Flattening into a set keeps a holder that appears under several tokens only once, at its first
 * position, since toSet preserves insertion order.
 */
internal object SessionSetFlattener :
  Function<List<List<EntityHolder<SessionDetail>>>, Set<EntityHolder<SessionDetail>>> {
  override fun apply(
    list: List<List<EntityHolder<SessionDetail>>>
  ): Set<EntityHolder<SessionDetail>> = list.flatten().toSet()
}

// A failure of either side wins; otherwise both session collections are merged.
internal class ResultMerger<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
  /**
   * Example: now Success([s2, s1]) and add Success([s1, s3]) give Success of s1, s2 and s3 in
   * natural order; now Failure gives that failure whatever add holds. Sorting relies on
   * SessionDetail's natural ordering, and a null value on either side counts as empty.
   */
  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    val now = t as Result<List<SessionDetail>>?
    val add = u as Result<Collection<SessionDetail>>?
    return when {
      // The left, public-session side is checked first, so its failure wins when both sides fail.
      now is Failure -> now

      add is Failure -> add

      else -> Success(
        ((now as Success<List<SessionDetail>>).value ?: emptyList())
          .union((add as Success<Collection<SessionDetail>>).value ?: emptyList())
          .sorted()
      )
    } as R
  }
}

/**
 * Parses the speakers collection into _speakers and drops documents that fail to parse. With
 * neither a snapshot nor an error, nothing is published.
 */
internal class SpeakersListener(
  private val repository: FirestoreAppRepository
) : ((QuerySnapshot?, FirebaseFirestoreException?) -> Unit) {
  private class DocumentToSpeakerMapper(
    private val listener: SpeakersListener
  ) : ((DocumentSnapshot) -> SpeakerDetail?) {
    override fun invoke(doc: DocumentSnapshot): SpeakerDetail? {
      // with(repository) brings the repository's toObjectOrNull extension into scope, so the
      // document ID is copied onto the model as well.
      return with(listener.repository) { doc.toObjectOrNull(SpeakerDetail::class.java) }
    }
  }

  override fun invoke(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
    when {
      exception != null -> repository._speakers.onNext(Failure(SocketConnectionError(exception)))

      snapshot != null -> snapshot
          .documents
          .asSequence()
          .mapNotNull(DocumentToSpeakerMapper(this))
          .toList()
          .let { repository._speakers.onNext(Success(it)) }
    }
  }
}

/**
 * Publishes the general session filter groups: parse, strip mobile-hidden options, sort by order,
 * and wrap in Success. With neither a snapshot nor an error, nothing is published.
 */
internal class SessionFilterGroupsListener(
  private val repository: FirestoreAppRepository
) : ((QuerySnapshot?, FirebaseFirestoreException?) -> Unit) {
  private class FilterDocumentMapper(
    private val listener: SessionFilterGroupsListener
  ) : ((DocumentSnapshot) -> FilterGroup?) {
    override fun invoke(doc: DocumentSnapshot): FilterGroup? {
      return with(listener.repository) { doc.toObjectOrNull(FilterGroup::class.java) }
    }
  }

  // Removes the options that are not intended for mobile screens.
  private object SessionFilterHiddenStripper : ((FilterGroup) -> FilterGroup) {
    object VisibleOptionPredicate : ((FilterGroup.Filter) -> Boolean) {
      override fun invoke(filter: FilterGroup.Filter): Boolean {
        return !filter.hidden_on_mobile
      }
    }

    override fun invoke(group: FilterGroup): FilterGroup {
      return group.copy(
        options = group.options
            .asSequence()
            .filter(VisibleOptionPredicate)
            .toList()
      )
    }
  }

  override fun invoke(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
    when {
      exception != null -> {
        repository._sessionFilterGroups.onNext(Failure(SocketConnectionError(exception)))
      }
      snapshot != null -> {
        snapshot.documents
            .asSequence()
            .mapNotNull(FilterDocumentMapper(this))
            .map(SessionFilterHiddenStripper)
            .sortedWith(SessionFilterGroupOrderComparator())
            .toList()
            .let(::Success).also(repository._sessionFilterGroups::onNext)
      }
    }
  }
}

/**
 * Speaker counterpart of SessionFilterGroupsListener, writing _speakerFilterGroups, and sorting
 * with the same order comparator.
 */
internal class SpeakerFilterGroupsListener(
  private val repository: FirestoreAppRepository
) : ((QuerySnapshot?, FirebaseFirestoreException?) -> Unit) {
  private class FilterDocumentMapper(
    private val listener: SpeakerFilterGroupsListener
  ) : ((DocumentSnapshot) -> FilterGroup?) {
    override fun invoke(doc: DocumentSnapshot): FilterGroup? {
      return with(listener.repository) { doc.toObjectOrNull(FilterGroup::class.java) }
    }
  }

  // Removes the options that are not intended for mobile screens.
  private object SpeakerFilterHiddenStripper : ((FilterGroup) -> FilterGroup) {
    object VisibleOptionPredicate : ((FilterGroup.Filter) -> Boolean) {
      override fun invoke(filter: FilterGroup.Filter): Boolean {
        return !filter.hidden_on_mobile
      }
    }

    override fun invoke(filter: FilterGroup): FilterGroup {
      return filter.copy(
        options = filter.options
            .asSequence()
            .filter(VisibleOptionPredicate)
            .toList()
      )
    }
  }

  override fun invoke(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
    when {
      exception != null -> {
        repository._speakerFilterGroups.onNext(Failure(SocketConnectionError(exception)))
      }
      snapshot != null -> {
        snapshot.documents
            .asSequence()
            .mapNotNull(FilterDocumentMapper(this))
            .map(SpeakerFilterHiddenStripper)
            .sortedWith(SessionFilterGroupOrderComparator())
            .toList()
            .let(::Success).also(repository._speakerFilterGroups::onNext)
      }
      else -> {
        // With neither a snapshot nor an error, this listener publishes NoDataError, where the
        // session filter listener publishes nothing.
        Timber.e("No speaker filters data.")
        repository._speakerFilterGroups.onNext(Failure(NoDataError()))
      }
    }
  }
}

/**
 * Merges the general news result with the per-type item set by mapping the success value. union
 * keeps the general items' order and appends per-type items not already present. Example: general
 * [a, b] with per-type {b, c} gives [a, b, c]; a null general list counts as empty.
 */
internal class NewsFeedCombiner<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
  private val mergeNewsFeedItems: (List<NewsItem>, Set<NewsItem>) -> List<NewsItem> = { items, others ->
    items.union(others).toList()
  }

  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    val newsFeedItemsByAttendeeType = u as Set<NewsItem>
    return (t as Result<List<NewsItem>>).mapSuccess({ items: List<NewsItem>? ->
      mergeNewsFeedItems(items ?: listOf(), newsFeedItemsByAttendeeType)
    }) as R
  }
}

/**
 * Turns the per-type news map into lists, with each non-successful entry as an empty list.
 */
internal object ValuesToListsMapper :
  Function<Map<String, Result<List<NewsItem>>>, List<List<NewsItem>>> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(attendeeTypeNews: Map<String, Result<List<NewsItem>>>): List<List<NewsItem>> =
    attendeeTypeNews.values.map { (it as? Success<List<NewsItem>>)?.value ?: emptyList() }
}

/**
 * Flattens the per-type news lists into a set, so an item shared by several types appears once.
 */
internal object FlattenToSetMapper : Function<List<List<NewsItem>>, Set<NewsItem>> {
  override fun apply(attendeeTypeNews: List<List<NewsItem>>): Set<NewsItem> =
    attendeeTypeNews.flatten().toSet()
}

/**
 * Works like NewsFeedCombiner, but the union is re-sorted by order. Example: general [g with order
 * 2] and per-type {t with order 1, g} give [t, g].
 */
internal class AttendeeTypeSessionFilterCombiner<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
  private val sortFilterGroups: (List<FilterGroup>, Set<FilterGroup>) -> List<FilterGroup> = { items, others ->
    items.union(others).sortedWith(SessionFilterGroupOrderComparator())
  }

  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    val attendeeTypeSessionFilters = u as Set<FilterGroup>
    return (t as Result<List<FilterGroup>>).mapSuccess({ items: List<FilterGroup>? ->
      sortFilterGroups(items ?: listOf(), attendeeTypeSessionFilters)
    }) as R
  }
}

/**
 * Unions the general and per-token session holders, keeping equal holders once, and sorts by the
 * wrapped session's natural order.
 */
internal class AttendeeSessionCombiner<T1 : Any, T2 : Any, R : Any> : BiFunction<T1, T2, R> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(t: T1, u: T2): R {
    val attendeeTypeSessions = u as Set<EntityHolder<SessionDetail>>
    return (t as Result<List<EntityHolder<SessionDetail>>>).mapSuccess({ sessions: List<EntityHolder<SessionDetail>>? ->
      (sessions ?: listOf()).union(attendeeTypeSessions).sortedBy { it.entity }
    }) as R
  }
}

// Keeps, in every filter group, only the options offered to one of the loaded attendee types.
internal object AttendeeTypeOptionFilter :
  Function<Map<String, Result<List<FilterGroup>>>, List<List<FilterGroup>>> {
  @Suppress("UNCHECKED_CAST")
  override fun apply(
    filterGroupsByAttendeeType: Map<String, Result<List<FilterGroup>>>
  ): List<List<FilterGroup>> {
    // The map's keys define the valid types, including keys whose entry failed. An option survives
    // only if it lists at least one of them. A group whose options all fail this test is kept with
    // an empty option list.
    val validAttendeeTypes = filterGroupsByAttendeeType.keys
    return filterGroupsByAttendeeType.map {
      ((it.value as? Success<List<FilterGroup>>)?.value ?: emptyList()).map { f ->
        val fo = f.options.filter { option ->
          option.attendee_types.any { a -> a in validAttendeeTypes }
        }
        f.copy(options = fo)
      }
    }
  }
}

/**
 * Ascending by order through compareValues; used by the general filter listeners and by
 * AttendeeTypeSessionFilterCombiner.
 */
internal class SessionFilterGroupOrderComparator : Comparator<FilterGroup> {
  override fun compare(a: FilterGroup, b: FilterGroup) = compareValues(a.order, b.order)
}

/**
 * Flattens the per-type filter group lists into a set, so a group shared by several attendee types
 * appears once.
 */
internal object FilterGroupFlattener : Function<List<List<FilterGroup>>, Set<FilterGroup>> {
  override fun apply(groups: List<List<FilterGroup>>): Set<FilterGroup> = groups.flatten().toSet()
}
