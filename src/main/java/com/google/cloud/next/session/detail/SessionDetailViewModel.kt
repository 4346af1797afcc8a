/*
 * Defines what a session detail screen binds to: Flowable and LiveData streams that the view
 * observes for content, visibility and button state, plus handlers that the view calls back into.
 * Input arrives through the on...Clicked handlers and the methods that take id strings or URLs.
 * Output leaves through the observe streams and the two boolean properties. ButtonState models the
 * primary action button as one of four labelled variants, each enabled or disabled, or as a hidden
 * state that carries neither a label nor a flag.
 */
package com.google.cloud.next.session.detail

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.google.common.base.Optional
import com.google.cloud.next.R
import com.google.cloud.next.result.ShareData
import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.schedule.SessionDetailInfoData
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.speakers.list.SessionAdapter
import io.reactivex.Flowable

interface SessionDetailViewModel : AppBarAwareViewModel {

    val observeIsVisible: Flowable<Boolean>
    val observeVideoUrls: Flowable<String>
    val observeSelectedSessionId: Flowable<String>
    val observeHeader: LiveData<String>
    /**
     * The three flags are emitted as one value, so they always arrive together.
     */
    val observeSurveyButtons: Flowable<Triple<Boolean, Boolean, Boolean>>
    val observeSessionDetail: Flowable<UserSessionData>
    val observeSelectedSpeakerId: Flowable<String>
    val observeMapLocation: Flowable<String>
    val observeCustomTabUrls: Flowable<String>
    val observeDescription: Flowable<String>
    val observeSessionInfo: Flowable<SessionDetailInfoData>
    val observeSpeakers: Flowable<List<SpeakerListItemData>>
    val observeRelatedSessions: Flowable<List<SessionAdapter.SessionListItem>>
    val observeConflictAlerts: Flowable<ScheduleConflictAlertData>
    val observeShareData: Flowable<ShareData>
    /**
     * Guava's Optional lets this stream signal an absent image, since RxJava 2 Flowables cannot
     * emit null.
     */
    val observeMapImage: Flowable<Optional<String>>
    val observeIsBookmarked: Flowable<Boolean>
    val observeHasVideo: Flowable<Boolean>
    val observeCloseRequests: Flowable<Boolean>
    val observeButtonState: Flowable<ButtonState>
    val isLoggedIn: Boolean
    val isShareAllowed: Boolean
    /**
     * Each emission is a callback the view invokes with a boolean and a Navigator that may be
     * null.
     */
    val observeDialogRequests: Flowable<(Boolean, Navigator?) -> Unit>
    fun onQuestionsClicked()
    fun onBookmarkClicked()
    fun onShareClicked()
    fun onPrimaryActionClicked()
    fun onRateClicked()
    fun onLocationClicked()
    fun onPlayVideoClicked()

    /**
     * The label is fixed per subclass. Each labelled variant overrides enabled to return its
     * constructor flag, while HiddenState leaves both label and flag null, so consumers must check
     * for null before using either.
     */
    sealed class ButtonState(val messageResource: MessageResource?,
                             open val enabled: Boolean?) {
        // Add and Reserve have the same enabled and equality logic but point at different string
        // resources, so the view shows different text for them.
        class Add(private val isEnabled: Boolean) : ButtonState(MessageResource(R.string.sessionsOpenCapacity_detail_addSessionToScheduleButton), isEnabled) {
            override val enabled: Boolean
                get() = isEnabled

            /**
             * Two states are equal only when both are Add and their enabled flags match. For
             * example, Add(true) equals a freshly built Add(true) but not Add(false) or
             * Reserve(true).
             */
            override fun equals(other: Any?): Boolean {
                if (this !== other) {
                    if (other is Add) {
                        if (enabled == other.enabled) {
                            return true
                        }
                    }
                    return false
                }
                return true
            }

            /**
             * The hash depends only on enabled, 1 for true and 0 for false, which stays consistent
             * with equals. Add(true) and Remove(true) share a hash but remain unequal.
             */
            override fun hashCode(): Int {
                return if (enabled) 1 else 0
            }

            override fun toString(): String {
                return "Add(enabled=$enabled)"
            }
        }

        // Same rules as Add, with equality limited to other Purchase instances.
        class Purchase(private val isEnabled: Boolean) : ButtonState(MessageResource(R.string.sessions_detail_purchaseBootcampSessionButton), isEnabled) {
            override val enabled: Boolean
                get() = isEnabled

            override fun equals(other: Any?): Boolean {
                if (this !== other) {
                    if (other is Purchase) {
                        if (enabled == other.enabled) {
                            return true
                        }
                    }
                    return false
                }
                return true
            }

            override fun hashCode(): Int {
                return if (enabled) 1 else 0
            }

            override fun toString(): String {
                return "Purchase(enabled=$enabled)"
            }
        }

        // Same rules as Add, with equality limited to other Reserve instances.
        class Reserve(private val isEnabled: Boolean) : ButtonState(MessageResource(R.string.sessions_detail_addSessionToScheduleButton), isEnabled) {
            override val enabled: Boolean
                get() = isEnabled

            override fun equals(other: Any?): Boolean {
                if (this !== other) {
                    if (other is Reserve) {
                        if (enabled == other.enabled) {
                            return true
                        }
                    }
                    return false
                }
                return true
            }

            override fun hashCode(): Int {
                return if (enabled) 1 else 0
            }

            override fun toString(): String {
                return "Reserve(enabled=$enabled)"
            }
        }

        // Same rules as Add, with equality limited to other Remove instances.
        class Remove(private val isEnabled: Boolean) : ButtonState(MessageResource(R.string.sessions_detail_removeSessionFromScheduleButton), isEnabled) {
            override val enabled: Boolean
                get() = isEnabled

            override fun equals(other: Any?): Boolean {
                if (this !== other) {
                    if (other is Remove) {
                        if (enabled == other.enabled) {
                            return true
                        }
                    }
                    return false
                }
                return true
            }

            override fun hashCode(): Int {
                return if (enabled) 1 else 0
            }

            override fun toString(): String {
                return "Remove(enabled=$enabled)"
            }
        }

        // As an object, HiddenState has a single instance, so default identity equality already
        // makes every reference to it equal.
        object HiddenState : ButtonState(null, null)
    }

    val observeSchedulingInProgress: Flowable<Boolean>
    val observeBookmarkEnabled: LiveData<Boolean>
    val observeSurveyArguments: Flowable<Bundle>
    val observeIsRefreshing: LiveData<Boolean>
    val observeErrorVisible: LiveData<Boolean>
    val observeBookmarkAnnouncements: Flowable<MessageResource>
    val observeWebViewArguments: Flowable<Bundle>
    val observeIsEnabled: Flowable<Boolean>
    val observeCheckInAvailable: LiveData<Boolean>

    fun openWebView(destination: String)
    fun openUrl(url: String)
    fun showToast(message: String)
    fun setSessionId(sessionId: String)
    fun onSessionSelected(sessionId: String)
    fun onSpeakerSelected(speakerId: String)
}
