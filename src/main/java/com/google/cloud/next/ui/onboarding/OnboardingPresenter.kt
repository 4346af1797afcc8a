/*
 * Runs the onboarding flow as a view model. At construction it starts three Rx chains: one may
 * pick the user's single registered event, one publishes the event locations a user can choose,
 * and one works out which onboarding steps are still outstanding. Those steps fill a first-in,
 * first-out pending list. presentNextOnboardingStep takes one step at a time and signals the view
 * through that step's subject. Each user answer saves its result through the repositories and then
 * asks for the next step, and the finish stream emits once the list is empty. The view reads all
 * state only through the observe Flowables, and every subscription goes into the inherited
 * disposables.
 */
package com.google.cloud.next.ui.onboarding

import android.content.Intent
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.AcceptTosEvent
import com.google.cloud.next.analytics.AnalyticsTracker.OnboardingCompleteEvent
import com.google.cloud.next.analytics.AnalyticsTracker.OnboardingConferenceLocationSelectedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.OnboardingNotificationAcceptanceClickedEvent
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.version.VersionNumber
import com.google.cloud.next.version.orDefault
import com.google.cloud.next.contact.ContactService
import com.google.cloud.next.contact.WifiConnector
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.user.AllowGeneralNotifications
import com.google.cloud.next.user.AllowPushNotifications
import com.google.cloud.next.user.AllowSessionNotifications
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.ui.onboarding.adapter.EventLocationAdapter.EventLocation
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function6
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

class OnboardingPresenter @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    private val apiClient: ContactService,
    private val analyticsManager: AnalyticsTracker,
    private val userRepository: UserRepository,
    private val eventRepository: EventRepository,
    private val authIntent: Intent,
    private val networkManager: WifiConnector
) : BaseViewModel(), OnboardingViewModel {
    /**
     * Each view signal is a subject kept private, paired with a Flowable made from it by
     * toFlowableLatest. A PublishSubject keeps no value, so an observer sees only what the subject
     * emits after it subscribes.
     */
    private val benefitsSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val benefitsVisible: Flowable<Boolean> = benefitsSubject.toFlowableLatest()
    private val termsSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val termsVisible: Flowable<Boolean> = termsSubject.toFlowableLatest()
    private val notificationsSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val notificationsVisible: Flowable<Boolean> = notificationsSubject.toFlowableLatest()
    private val authSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val authVisible: Flowable<Boolean> = authSubject.toFlowableLatest()
    private val locationSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val locationVisible: Flowable<Boolean> = locationSubject.toFlowableLatest()
    private val closeSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val closeVisible: Flowable<Boolean> = closeSubject.toFlowableLatest()
    private val finishSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val finishVisible: Flowable<Boolean> = finishSubject.toFlowableLatest()
    /**
     * A BehaviorSubject keeps its latest list, so an observer that subscribes late still gets the
     * current event locations.
     */
    private val stepsListSubject: BehaviorSubject<List<EventLocation>> = BehaviorSubject.create()
    private val eventLocations: Flowable<List<EventLocation>> = stepsListSubject.toFlowableLatest()
    /**
     * Starts at false, so the loading indicator is hidden until the auth-token chain turns it on.
     */
    private val progressSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    private val progressVisible: Flowable<Boolean> = progressSubject.toFlowableLatest()
    /**
     * Has no default value: observeSelectedEventId emits nothing until one of the init chains
     * picks an event.
     */
    private val selectedEventIdSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private val selectedEventIdFlowable: Flowable<String> =
        selectedEventIdSubject.toFlowableLatest()
    private val signInIntentSubject: PublishSubject<Intent> = PublishSubject.create()
    private val signInIntents: Flowable<Intent> = signInIntentSubject.toFlowableLatest()
    /**
     * This is the same stream the step zip reads once through firstOrError. observeAccount exposes
     * it whole.
     */
    private val userAuthState = userRepository.userAuthStateFlowable
    /**
     * Filled once, by the step zip in init. After that it is only changed by
     * presentNextOnboardingStep, which takes from the front, and by stepBack, which inserts at the
     * front.
     */
    private var pendingSteps = mutableListOf<OnboardingStep>()
    /**
     * Steps already presented, kept so stepBack can move the latest one back to pending.
     */
    private val completedSteps = mutableListOf<OnboardingStep>()

    init {
        // If the user already has successfully logged in, and they have one officially registered
        // event, they should automatically be taken into the event.
        userRepository.fetchUserAuthToken()
            .filter { it.isNotBlank() }
            .firstOrError()
            .flatMap {
                // The spinner is turned on only once a non-blank token arrives, just before the
                // events request is made.
                progressSubject.onNext(true)
                apiClient.fetchUserEvents(it, false)
            }
            .applyIOSchedulers()
            .subscribe {
                Timber.d("User events response: $it")
                // If there is only one event that the user is registered for, go into it
                // without showing the onboarding.
                if (it is Success) {
                    // Example: if the registered flags are true, false, true, two events qualify,
                    // so no event is picked and progress goes back to false.
                    val list = it.value
                    if (list != null &&
                        list.filter { it.profile.profile.registered }.size == 1
                    ) {
                        // Progress stays true on this branch, so the loading indicator remains
                        // while the selected id moves the view into the event.
                        selectedEventIdSubject.onNext(list.first { it.profile.profile.registered }.event)
                    } else {
                        progressSubject.onNext(false)
                    }
                } else {
                    progressSubject.onNext(false)
                }
            }
            .addTo(disposables)

        // Publishes the selectable event locations and selects the event automatically
        // when only one event qualifies.
        Flowables.combineLatest(eventRepository.selectedEventId, eventRepository.fetchEvents())
            .applyIOSchedulers()
            .subscribe { (sel, response) ->
                if (response is Success) {
                    // Only events with availableOnMobile set are kept, and a null value counts as
                    // an empty list.
                    val filteredWazyList =
                        (response.value ?: emptyList()).filter { it.availableOnMobile }
                    // Each location is marked as selected when its slug equals the id the
                    // repository currently holds. combineLatest reruns this step whenever either
                    // source emits.
                    stepsListSubject.onNext(filteredWazyList.map { EventLocation(it, sel == it.slug) })
                    // Events with no selectableMinVersion are never counted here.
                    val eventsWithDefaultInclusionVersion =
                        filteredWazyList.filter { item ->
                            item.selectableMinVersion != null &&
                                // Hardcoded version the minimum selectable version is compared against.
                                item.selectableMinVersion!! <= VersionNumber.parse("2.4.0-full").orDefault()
                        }
                    // Example: if three events are listed for mobile and exactly one has a minimum
                    // version at or below the parsed version, that event's slug is selected. If
                    // zero or two events qualify, nothing is selected.
                    if (eventsWithDefaultInclusionVersion.size == 1) {
                        selectedEventIdSubject.onNext(
                            eventsWithDefaultInclusionVersion.first().slug
                        )
                    }
                } else if (response is Failure) {
                    Timber.d("ERROR_FIREBASE failed to fetch events or parsing the data.")
                    // A failed fetch only shows an error dialog. The location list keeps whatever
                    // it last held.
                    val displayDialog = DisplayDialog.showError()
                    showAlert(displayDialog)
                }
            }
            .addTo(disposables)

        // Determines if the user needs to look at the various onboarding dialogs.
        Single.zip(
            userRepository.hasPresentedBenefits(),
            userRepository.hasAcceptedTermsOfService().firstOrError(),
            userRepository.hasPresentedNotificationsPrompt(),
            userRepository.hasPresentedLoginPrompt(),
            userRepository.userAuthStateFlowable.firstOrError(),
            eventRepository.selectedEventId.firstOrError(),
            OnboardingStepsCombiner()
        ).applyCommonSchedulers()
            .subscribe {
                // Single.zip waits for one value from each of the six sources before
                // OnboardingStepsCombiner turns them into the ordered list of steps.
                pendingSteps.addAll(it)
                presentNextOnboardingStep()
            }.addTo(disposables)
    }

    /**
     * Synchronized because this method is called from the zip subscription and from view
     * callbacks, and it changes both step lists.
     */
    @Synchronized
    private fun presentNextOnboardingStep() {
        Timber.d("presentNextOnboardingStep() called.")
        // The allowed onboarding decisions that the user can make are:
        // - options to turn on various notifications
        // - option to choose to receive push notifications
        // - option to choose to authenticate to the application
        if (pendingSteps.size > 0) {
            // Moving the step to completedSteps is what lets stepBack restore it later.
            val firstItem = pendingSteps.removeAt(0)
            // When a popped step matches no branch below, it is still recorded as completed but
            // nothing is emitted.
            completedSteps.add(firstItem)
            when (firstItem) {
                OnboardingStep.BENEFITS -> benefitsSubject.onNext(true)
                OnboardingStep.NOTIFICATIONS -> notificationsSubject.onNext(true)
                OnboardingStep.TERMS_OF_SERVICE -> termsSubject.onNext(true)
                OnboardingStep.AUTHENTICATION -> authSubject.onNext(true)
                OnboardingStep.SELECT_LOCATION -> locationSubject.onNext(true)
                else -> {
                }
            }
        } else {
            // No steps left: finish onboarding, and track completion only if a step was shown.
            finishSubject.onNext(true)
            // Example: if the pending list was empty from the start, finish emits without an
            // OnboardingCompleteEvent.
            if (completedSteps.size > 0) {
                analyticsManager.trackEvent(OnboardingCompleteEvent())
            }
        }
    }

    /**
     * The next step is presented right away. The repository write and refreshUser are not awaited.
     */
    override fun selectEvent(eventId: String) {
        analyticsManager.trackEvent(OnboardingConferenceLocationSelectedEvent(eventId))
        eventRepository
            .setSelectedEventId(eventId)
            .applyIOSchedulers()
            .subscribe(SelectedEventLogger(eventId))
            .addTo(disposables)
        userRepository.refreshUser()
        presentNextOnboardingStep()
    }

    override fun acceptTerms() {
        analyticsManager.trackEvent(AcceptTosEvent())
        // The flag is saved before moving on, so a new OnboardingStepsCombiner run would leave out
        // the terms step.
        userRepository.setTermsOfServiceToAccepted()
        presentNextOnboardingStep()
    }

    override fun observeBenefitsStep(): Flowable<Boolean> {
        return benefitsVisible
    }

    override fun observeTermsStep(): Flowable<Boolean> {
        return termsVisible
    }

    override fun observeLocations(): Flowable<List<EventLocation>> {
        return eventLocations
    }

    override fun observeNotificationsDeniedDialog(): Flowable<Boolean> {
        return closeVisible
    }

    override fun observeLoading(): Flowable<Boolean> {
        return progressVisible
    }

    override fun observeSignInStep(): Flowable<Boolean> {
        return authVisible
    }

    override fun onBenefitsSeen() {
        userRepository.setHasPresentedBenefitsToTrue()
        presentNextOnboardingStep()
    }

    /**
     * This only emits on the close stream and does not advance or change the step lists.
     */
    override fun requestNotificationsDeniedDialog() {
        closeSubject.onNext(true)
    }

    override fun observeSelectedEventId(): Flowable<String> {
        return selectedEventIdFlowable
    }

    override fun getSignInIntent(): Flowable<Intent> {
        return signInIntents
    }

    override fun observeAccount(): Flowable<AuthState> {
        return userAuthState
    }

    override fun observeNotificationsStep(): Flowable<Boolean> {
        return notificationsVisible
    }

    override fun observeLocationStep(): Flowable<Boolean> {
        return locationVisible
    }

    override fun observeFinished(): Flowable<Boolean> {
        return finishVisible
    }

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    override fun answerSignInPrompt(enabled: Boolean) {
        // The prompt is recorded as shown for both answers.
        userRepository.setHasPresentedLoginPromptToTrue()
        if (enabled) {
            // The sign-in intent is emitted only when logOutIfNetworkConnected returns true. This
            // path does not advance to the next step.
            if (logOutIfNetworkConnected(networkManager, userRepository)) {
                signInIntentSubject.onNext(authIntent)
            }
        } else {
            presentNextOnboardingStep()
        }
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        // The single answer is applied to all three notification settings together.
        analyticsManager.trackEvent(OnboardingNotificationAcceptanceClickedEvent(enabled))
        userRepository.setHasPresentedNotificationsPromptToTrue()
        userRepository.updateUserSettings(
            listOf(
                AllowPushNotifications(enabled),
                AllowGeneralNotifications(enabled),
                AllowSessionNotifications(enabled)
            )
        )
        presentNextOnboardingStep()
    }

    /**
     * Nothing is emitted here. The restored step is shown by the next call to
     * presentNextOnboardingStep. Example: completed BENEFITS, TERMS with pending NOTIFICATIONS
     * becomes completed BENEFITS with pending TERMS, NOTIFICATIONS. With no completed steps it
     * does nothing.
     */
    override fun stepBack() {
        // Moves the last shown step back to the front of the pending steps.
        if (completedSteps.size > 0) {
            val lastStep = completedSteps.removeAt(completedSteps.size - 1)
            pendingSteps.add(0, lastStep)
        }
    }

    /**
     * Ignores the result value and logs only the event id it was created with.
     */
    private class SelectedEventLogger constructor(private val eventId: String) :
        Consumer<Result<Unit>> {
        override fun accept(result: Result<Unit>?) {
            Timber.d("Event set to: $eventId")
        }
    }

    internal class OnboardingStepsCombiner : Function6<Boolean, Boolean, Boolean, Boolean, AuthState, String, MutableList<OnboardingStep>> {
        /**
         * The parameters arrive in the order of the zip sources. Steps are added in a fixed order:
         * benefits, terms, notifications, authentication, location.
         */
        override public fun apply(presentBenefits: Boolean, termsAccepted: Boolean, presentNotifications: Boolean, presentAuth: Boolean, authState: AuthState, selectedEvent: String): MutableList<OnboardingStep> {
            val steps = mutableListOf<OnboardingStep>()
            if (!presentBenefits) {
                steps.add(OnboardingStep.BENEFITS)
            }
            if (!termsAccepted) {
                steps.add(OnboardingStep.TERMS_OF_SERVICE)
            }
            if (!presentNotifications) {
                steps.add(OnboardingStep.NOTIFICATIONS)
            }
            // The sign-in step is added only for a Guest who has not yet seen the login prompt.
            // Example: benefits seen, terms not accepted, notifications not prompted, login not
            // prompted, Guest, and an empty selected id give TERMS_OF_SERVICE, NOTIFICATIONS,
            // AUTHENTICATION, SELECT_LOCATION.
            if (!presentAuth && authState == AuthState.Guest) {
                steps.add(OnboardingStep.AUTHENTICATION)
            }
            // An empty selected event id is what adds the location step.
            if (selectedEvent.isEmpty()) {
                steps.add(OnboardingStep.SELECT_LOCATION)
            }
            Timber.d("onboardingSteps: " + steps.size)
            return steps
        }
    }
}
