/*
 * Serves event data read from a Firestore-backed session API. The raw event stream is mapped once
 * to EventData and shared by the list, single-event and current-event queries. The current event
 * comes from pairing the sorted event list with the selected id held in preferences. At
 * construction, two subscriptions copy the current event and the map configuration into the static
 * EventRepository fields. Selecting an event moves the FCM topic subscription, stores the id and
 * passes it to the contact service.
 */
package com.google.cloud.next.data.event.config

import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.contact.ContactService
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.NotFoundError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.search.SearchConfigData
import com.google.cloud.next.user.AttendeeType
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.event.EventData
import com.google.cloud.next.util.absentOptional
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import com.google.cloud.next.util.toFlowableLatest
import com.google.cloud.next.util.toOptional
import com.google.common.base.Optional
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

/**
 * Implementation of [EventRepository]. Fetches data directly from Firestore.
 */
class EventRepositoryImpl @Inject constructor(
  private val apiClient: ContactService,
  private val preferencesManager: UserPreferences,
  private val firestoreDatasource: SessionApi,
  private val userRepository: UserRepository,
  private val analyticsManager: AnalyticsTracker
) : EventRepository {

  /**
   * Holds the subscriptions made in init, which live as long as this repository.
   */
  private val disposables = CompositeDisposable()
  /**
   * Each successful emission becomes a list of EventData, and a null list becomes an empty one, so
   * the queries below never see a null list inside a success.
   */
  private val events = firestoreDatasource.fetchEvents()
      .map { it.mapSuccess { event -> event.orEmpty().map(Event::mapToEventData) } }

  private val _localeChanges = PublishSubject.create<Unit>()
  private val localeChanges = _localeChanges.toFlowableLatest()
  private val mapConfigFlowable = firestoreDatasource.fetchMapConfiguration()

  /**
   * Keeps the latest current event so that displayColorImageSetting can read it synchronously; it
   * has no value until the first event arrives.
   */
  private val _currentEvent = BehaviorSubject.create<EventData>()

  /**
   * Emits only once both the event list and the selected id have emitted, then again on every
   * distinct change of either. For example, if the selected id "x" matches no slug in the list,
   * the result is Failure(NotFoundError()) rather than no emission.
   */
  private val currentEventFlowable: Flowable<Result<EventData>> = Flowables.combineLatest(
      fetchEvents().getSuccessfulNonNullValue().distinctUntilChanged().observeOn(Schedulers.io()),
      selectedEventId.distinctUntilChanged().observeOn(Schedulers.io())
  ).map { (events, eventId) ->
    val event = events.firstOrNull { it.slug == eventId }
    if (event != null) Success(event) else Failure(NotFoundError())
  }

  /**
   * These subscriptions start as soon as the repository is built, so the static fields fill in
   * without any caller subscribing.
   */
  init {
    currentEventFlowable
        .getSuccessfulNonNullValue()
        .distinctUntilChanged()
        .applyIOSchedulers()
        .subscribe { event ->
          _currentEvent.onNext(event)
          EventRepository.currentEvent = Optional.of(event)
        }
        .addTo(disposables)

    fetchMapConfiguration().distinctUntilChanged()
        .applyIOSchedulers()
        .subscribe {
          EventRepository.mapConfig = it
        }
        .addTo(disposables)
  }

  override fun fetchCurrentEvent(): Flowable<Result<EventData>> = currentEventFlowable

  override fun fetchCurrentEventDates(coreDaysOnly: Boolean): Flowable<Result<List<EventDayData>>> {
    val currentEventDaysSingle = fetchCurrentEvent()
        .observeOn(Schedulers.io())

    // A signed-out user, or any state other than Authenticated, is treated as holding only the
    // default attendee type, so dates are still produced.
    val attendeeTypesFlowable = userRepository.userAuthStateFlowable
        .map {
          when (it) {
            is AuthState.Authenticated -> it.user.attendeeTypes
            else -> listOf(AttendeeType.createDefault().mapToAttendeeTypeData())
          }
        }.observeOn(Schedulers.io())

    // combineLatest re-emits whenever either side emits, pairing it with the latest value of the
    // other side.
    return Flowables.combineLatest(
        currentEventDaysSingle,
        attendeeTypesFlowable
    ) { event, attendeeTypes ->
      event.mapSuccess { getEventDatesForAttendeeType(attendeeTypes, it!!.chronology, coreDaysOnly) }
    }
  }

  override fun fetchCurrentEventWave(): Flowable<Result<Wave>> = firestoreDatasource.fetchWave()

  /**
   * Searches the unsorted list, takes the first event whose slug matches, and yields a null value
   * inside the success when none does.
   */
  override fun fetchEvent(eventId: String): Flowable<Result<EventData?>> =
      events.map { result -> result.mapSuccess { event -> event?.firstOrNull { it.slug == eventId } } }

  /**
   * Sorts by EventData's own ordering.
   */
  override fun fetchEvents(): Flowable<Result<List<EventData>>> =
      events.map { result -> result.mapSuccess { it?.sorted().orEmpty() } }

  /**
   * A success is wrapped with fromNullable, so a null value or any non-success result becomes an
   * absent Optional.
   */
  override fun fetchMapConfiguration(mapConfigId: String): Flowable<Optional<MapConfiguration>> =
      mapConfigFlowable.map<Optional<MapConfiguration>> {
        when (it) {
          is Success -> Optional.fromNullable(it.value)
          else -> absentOptional()
        }
      }

  override fun fetchSearchConfigData(): Flowable<Result<SearchConfigData>> =
      firestoreDatasource.fetchSearchConfigData()

  /**
   * Falls back to true until the first current event has been pushed.
   */
  override val displayColorImageSetting get() = _currentEvent.value?.speakerImageColor ?: true

  override val selectedEventId: Flowable<String> get() = preferencesManager.selectedEventIdFlowable

  override fun getLocaleChanges(): Flowable<Unit> = localeChanges

  override fun setSelectedEventId(eventId: String): Single<Result<Unit>> {
    Timber.d("Setting selected event to: $eventId")
    analyticsManager.trackCustomEvent(eventId)
    // Logging and analytics run at call time, but the topic, preference and slug changes run only
    // when the returned Single is subscribed, and any exception thrown there goes to onError.
    return Single.create { emitter ->
      try {
        if (!emitter.isDisposed) {
          // This must be read before selectedEventId is overwritten below. For example, switching
          // from "a" to "b" unsubscribes "event_a" and subscribes "event_b".
          val previousTopic = "event_${preferencesManager.selectedEventId}"
          Timber.d("Unsubscribing from FCM topic: $previousTopic")
          FirebaseMessaging.getInstance().unsubscribeFromTopic(previousTopic)

          val topic = "event_$eventId"
          Timber.d("Subscribing to FCM topic: $topic")
          FirebaseMessaging.getInstance().subscribeToTopic(topic)

          preferencesManager.selectedEventId = eventId
          apiClient.setEventSlug(eventId)

          emitter.onSuccess(Success(Unit))
        }
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }

  /**
   * Attendee types with no entry in chronology are skipped, and an empty type list gives an empty
   * result. For example, with A mapped to [d1, d2] and B mapped to [d2, d3], the result is d1, d2
   * and d3, sorted, narrowed to days with showByDefault set when coreDaysOnly is true.
   */
  fun getEventDatesForAttendeeType(
    attendeeTypes: List<AttendeeTypeData>,
    chronology: Map<String, List<EventDayData>>,
    coreDaysOnly: Boolean
  ): List<EventDayData> {
    // Union of the days of all attendee types, without duplicates
    return attendeeTypes
        .asSequence()
        .mapNotNull { chronology[it.value] }
        .fold(emptySet<EventDayData>()) { days, attendeeDays -> days + attendeeDays }
        .filter { if (coreDaysOnly) it.showByDefault else true }
        .sorted()
        .toList()
  }
}
