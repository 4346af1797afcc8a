/*
 * Drives the speaker detail screen by turning a speaker id into display data. loadSpeaker fetches
 * the speaker, then combines its sessions, its related speakers and the per-session category map
 * into one bundle, whose parts are pushed into subjects that are exposed as Flowables. Failed
 * speaker fetches show an error alert instead of emitting, and analytics events are tagged with
 * the id last loaded. shareSpeaker only does anything after a speaker detail has arrived, so
 * loadSpeaker must run first.
 */
package com.google.cloud.next.speakerdetail

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.result.ContentCategory
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.SpeakerShareData
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.speakers.SpeakerDetail
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.ui.model.ContentCategoryData
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.speakers.list.SessionAdapter.SessionListItem as RelatedSessionListItem
import com.google.cloud.next.speaker.SpeakerDetailData
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

class SpeakerDetailViewModel @Inject constructor(asyncDataRequesterController: AlertViewModel,
                             private val speakerRepo: SpeakerRepository,
                             private val scheduleRepository: SessionApi,
                             private val preferencesManager: UserPreferences,
                             private val userRepository: UserRepository,
                             signInIntent: Intent,
                             networkManager: WifiConnector,
                             private val eventRepository: EventRepository,
                             private val analyticsManager: AnalyticsTracker,
                             sessionRepository: SessionRepository
) : BaseViewModel(),
        SpeakerDetailContract {

    override val viewModel: AlertViewModel = asyncDataRequesterController
    override val menu: LiveData<Int> = MutableLiveData(R.menu.speaker_detail)
    override val title = MutableLiveData(R.string.global_empty)

    /**
     * Updated by the auth state subscription in init; true only while the state is
     * AuthState.Authenticated.
     */
    private var signedIn = false
    /**
     * Stream of session id to content categories, used in loadSpeakerDetail to tag related
     * speakers and build the category list.
     */
    private val categoriesPerSessionId = sessionRepository.categoriesPerSessionId

    /**
     * Id last passed to loadSpeaker; it lets repeated calls with the same id skip a reload, and it
     * is attached to the click analytics events.
     */
    private var currentSpeakerId = ""
    private var eventId: String? = null
    private var cachedEventMatch: Boolean? = null

    /**
     * A BehaviorSubject keeps its latest value, which lets shareSpeaker read the current detail
     * through value.
     */
    private val speakerDetailSubject = BehaviorSubject.create<SpeakerDetailData>()
    private val speakerDetail = speakerDetailSubject.toFlowableLatest()

    /**
     * PublishSubject: share requests are one-off events and are not replayed to observers that
     * subscribe later.
     */
    private val shareSubject = PublishSubject.create<SpeakerShareData>()
    private val shareData: Flowable<SpeakerShareData> = shareSubject.toFlowableLatest()

    private val sessionIdSubject = PublishSubject.create<String>()
    private val sessionIds = sessionIdSubject.toFlowableLatest()

    private val relatedSessionsSubject = BehaviorSubject.create<List<RelatedSessionListItem>>()
    private val relatedSessions: Flowable<List<RelatedSessionListItem>> = relatedSessionsSubject.toFlowableLatest()

    private val relatedSpeakersSubject = BehaviorSubject.create<List<SpeakerListItemData>>()
    private val relatedSpeakers: Flowable<List<SpeakerListItemData>> = relatedSpeakersSubject.toFlowableLatest()

    private val authSubject = PublishSubject.create<(Boolean, Navigator?) -> Unit>()
    private val authAction = authSubject.toFlowableLatest()

    /**
     * One combined load result; the default empty lists let the case with no sessions and no
     * related speakers carry only the detail data.
     */
    data class SpeakerDetailDataBundle constructor(val sessions: List<RelatedSessionListItem> = emptyList(),
                                                   val relatedSpeakers: List<SpeakerListItemData> = emptyList(),
                                                   val categories: List<ContentCategoryData> = emptyList(),
                                                   val speakerDetailData: SpeakerDetailData)

    init {
        userRepository.userAuthStateFlowable
            .applyIOSchedulers()
            .subscribe(Consumer<AuthState> {
                signedIn = (it is AuthState.Authenticated)
            }).addTo(disposables)
    }

    // Computed once: true unless a known event id differs from the selected event.
    override val isEventSelected: Boolean
        get() {
            cachedEventMatch.let {
                if(it != null) {
                    return it
                } else {
                    val eventIdVal = eventId
                    // blockingFirst blocks the calling thread until the selected event preference
                    // emits once; with eventId "a" and selected "b" the result is false, and it
                    // stays cached for later reads.
                    if(eventIdVal != null && eventIdVal != preferencesManager.selectedEventIdFlowable.blockingFirst()) {
                        cachedEventMatch = false
                    } else {
                        cachedEventMatch = true
                    }

                    return cachedEventMatch!!
                }
            }
        }

    override fun shareDataStream(): Flowable<SpeakerShareData> {
        return shareData
    }

    override fun relatedSpeakersStream(): Flowable<List<SpeakerListItemData>> {
        return relatedSpeakers
    }

    override fun shareSpeaker() {
        // Null until the first bundle has been delivered, in which case sharing does nothing at
        // all.
        val detailData = speakerDetailSubject.value

        if (detailData != null) {
            val event = EventRepository.currentEvent.orNull()
            if (event == null) {
                // Without a current event there is nothing to build share data from, so an error
                // alert is shown instead.
                showAlert(DisplayDialog.showError(R.string.error_unableToShare))
            } else {
                shareSubject.onNext(SpeakerShareData(event, detailData))
            }
        }
    }

    override fun speakerDetailStream(): Flowable<SpeakerDetailData> {
        return speakerDetail
    }

    override fun trackRelatedSpeakerClick() {
        analyticsManager.trackEvent(
            AnalyticsTracker.SpeakerRelatedClickedEvent(currentSpeakerId)
        )
    }

    override fun authActionStream(): Flowable<(Boolean, Navigator?) -> Unit> {
        return authAction
    }

    override fun sessionIdStream(): Flowable<String> {
        return sessionIds
    }

    override fun relatedSessionsStream(): Flowable<List<RelatedSessionListItem>> {
        return relatedSessions
    }

    override fun loadSpeaker(speakerId: String) {
        // Calling again with the same id does nothing, so a screen can call this repeatedly
        // without resubscribing.
        if (currentSpeakerId != speakerId) {
            resetAlerts()
            currentSpeakerId = speakerId

            val speaker = speakerRepo
                    .fetchSpeaker(speakerId)
                    .filter(Predicate<Result<SpeakerDetail>> {
                        // Failures are reported with an alert and dropped here, so only successes
                        // continue down the chain.
                        when (it) {
                            is Success -> true
                            is Failure -> {
                                dismissAlerts()
                                timber.log.Timber.d("ERROR_FIREBASE failed to fetch speakers or parsing the data.")
                                showAlert(DisplayDialog.showError())
                                false
                            }
                        }
                    })
                    .map(Function<Result<SpeakerDetail>, Success<SpeakerDetail>> { it as Success<SpeakerDetail> })
                    .filter(Predicate<Success<SpeakerDetail>> { it.value != null })
                    .switchMap(Function<Success<SpeakerDetail>, Flowable<SpeakerDetailDataBundle>> {
                        // switchMap drops the inner detail stream of an earlier speaker result
                        // when the repository emits a new one, so only the newest speaker feeds
                        // the subjects.
                        loadSpeakerDetail(it.value!!)
                    })
                    .applyIOSchedulers()
                    .subscribe(Consumer<SpeakerDetailDataBundle> {
                        // Emits on every combined update, not just once, because the inner stream
                        // keeps combining later emissions of its sources.
                        dismissAlerts()
                        speakerDetailSubject.onNext(it.speakerDetailData)
                        relatedSessionsSubject.onNext(it.sessions)
                        relatedSpeakersSubject.onNext(it.relatedSpeakers)

                        it.relatedSpeakers.forEach {
                            timber.log.Timber.d("relatedSpeakers: " + it.name)
                        }
                    })
            speaker.addTo(disposables)
        }
    }

    override fun trackSessionClick(sessionId: String, sessionName: String) {
        sessionIdSubject.onNext(sessionId)
        analyticsManager.trackEvent(
            AnalyticsTracker.SpeakerSessionClickedEvent(currentSpeakerId, sessionName)
        )
    }

    private fun loadSpeakerDetail(speaker: SpeakerDetail): Flowable<SpeakerDetailDataBundle> {
        // Both lookups run against the id lists stored on the speaker: its own session ids and its
        // related speaker ids.
        val schedule = scheduleRepository.fetchUserSessionDataForIds(speaker.sessions)
        val speakers = speakerRepo.fetchSpeakers(speaker.related_speakers)

        // combineLatest emits only after all three sources have emitted at least once, then again
        // whenever any of them emits; distinctUntilChanged skips a rebuild when the category map
        // is re-emitted unchanged.
        return Flowable.combineLatest(schedule, speakers, categoriesPerSessionId.distinctUntilChanged(),
            Function3 { scheduleResult: Result<List<UserSessionData>>,
                        relatedSpeakersResult: Result<List<SpeakerDetail>>,
                        categoriesMap: Map<String, List<ContentCategory>> ->

                val speakerDetailData = speaker.mapDataToSpeakerDetailData(eventRepository.displayColorImageSetting)

                // A failed or null schedule is treated as no sessions, so one failing source does
                // not block the other.
                val scheduleData: List<UserSessionData> = when(scheduleResult) {
                    is Success -> scheduleResult.value ?: listOf()
                    is Failure -> listOf()
                }

                val relatedSpeakersData: List<SpeakerListItemData> = when(relatedSpeakersResult) {
                    is Success -> relatedSpeakersResult.value?.map {
                        // A related speaker's categories are the concatenation of the categories
                        // of each of their sessions, with duplicates kept: sessions s1 to [A] and
                        // s2 to [A, B] give [A, A, B]; ids missing from the map add nothing.
                        val allCategories = mutableListOf<ContentCategory>()
                        it.sessions.forEach {
                            val cats = categoriesMap[it] ?: listOf()
                            allCategories.addAll(cats)
                        }
                        it.mapToSpeakerListItemData(allCategories.toList(), eventRepository.displayColorImageSetting)
                    } ?: listOf()
                    is Failure -> listOf()
                }

                // When both lists are empty, the bundle carries only the detail data, with no
                // sessions, related speakers or categories.
                if(!scheduleData.isEmpty() || !relatedSpeakersData.isEmpty()) {
                    buildDetailBundle(speakerDetailData, scheduleData, relatedSpeakersData, categoriesMap)
                } else {
                    SpeakerDetailDataBundle(speakerDetailData = speakerDetailData)
                }
            })
    }

    private fun buildDetailBundle(speakerDetailData: SpeakerDetailData,
                                  schedule: List<UserSessionData>,
                                  relatedSpeakers: List<SpeakerListItemData>,
                                  categoriesMap: Map<String, List<ContentCategory>>): SpeakerDetailDataBundle {
        var categories = listOf<ContentCategoryData>()
        val userSessions = mutableListOf<RelatedSessionListItem>()

        // If only related speakers were found, sessions and categories stay empty.
        if (!schedule.isEmpty()) {
            val allCategories = mutableListOf<ContentCategory>()
            schedule.forEach {
                allCategories.addAll(categoriesMap[it.session.sessionId] ?: listOf())
            }

            // Categories are collected over every scheduled session without removing duplicates.
            categories = allCategories.asSequence().map { it.mapToContentCategoryData() }.toList()
            var previousDay = ""

            // A header is inserted whenever the day changes between consecutive sessions.
            schedule.indices.forEach {
                if (previousDay != schedule[it].session.date) {
                    previousDay = schedule[it].session.date
                    userSessions.add(RelatedSessionListItem.Header(previousDay))
                    userSessions.add(RelatedSessionListItem.SessionItem(schedule[it]))
                } else {
                    userSessions.add(RelatedSessionListItem.SessionItem(schedule[it]))
                }
            }
        }

        return SpeakerDetailDataBundle(userSessions,
                relatedSpeakers,
                categories,
                speakerDetailData)
    }
}
