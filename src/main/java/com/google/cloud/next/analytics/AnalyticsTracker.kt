/*
 * Sends app usage to Firebase Analytics as screen views, named events and user properties, and
 * stops sending whenever the anonymous-data preference turns off. The tracker subscribes to that
 * preference at construction, and every public track method checks the resulting flag first, so
 * the gating lives in one place. Each nested AnalyticsEvent subclass fixes an event name and
 * builds its parameter Bundle once, at construction, mostly from lowercased text, and trackEvent
 * passes both on unchanged. Session events share one parameter set built by SessionEventData. The
 * file-level helpers turn booleans, dates and times into the labels those bundles carry.
 */
package com.google.cloud.next.analytics

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.google.cloud.next.config.params.OfficeHoursOption
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.user.AllowAnonymousDataToBeCaptured
import com.google.cloud.next.user.AllowGeneralNotifications
import com.google.cloud.next.user.AllowPushNotifications
import com.google.cloud.next.user.AllowSessionNotifications
import com.google.cloud.next.user.SyncWithDeviceCalendar
import com.google.cloud.next.user.User
import com.google.cloud.next.user.UserSetting
import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.schedule.SessionStatus
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toZonedDateTime
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.threeten.bp.ZonedDateTime

/**
 * AnalyticsTracker defines the screen and event types used to track usage and behavior within the app.
 */
class AnalyticsTracker constructor(
    private val firebaseAnalytics: FirebaseAnalytics,
    preferencesManager: UserPreferences,
) {
    /**
     * Owns the subscription to the anonymous-data preference made in init, so it can be disposed
     * as a unit.
     */
    private val disposables = CompositeDisposable()
    /**
     * Starts true, so anything tracked before the preference flowable first emits is still sent.
     * After that it mirrors the latest emitted value. Every tracking method reads it at call time,
     * so events already handed to Firebase are not recalled when it turns false.
     */
    private var enabled = true

    init {
        // Subscribed once per tracker instance, so each new AnalyticsTracker starts enabled until
        // its own subscription delivers a value.
        preferencesManager.allowAnonymousDataFlowable
            .applyIOSchedulers()
            .subscribe { enabled = it }
            .addTo(disposables)
    }


    /**
     * The settings that are tracked as user properties.
     */
    enum class UserProperty(val value: String) {
        /**
         * Each value is the user-property name sent to Firebase. Changing a string starts a new
         * property rather than renaming the old one.
         */
        GENERAL_ANNOUNCEMENTS("general_announcements"),
        NOTIFICATIONS("notifications"),
        SEND_USAGE_DATA("send_usage_data"),
        SESSION_ANNOUNCEMENTS("session_announcements"),
        SYNC_SCHEDULE_CALENDAR("sync_schedule_calendar")
    }

    /**
     * Places a user into a group, allowing for cohort analysis across the dimensions of the tracked user properties.
     */
    fun trackSettings(settings: List<UserSetting>?) {
        // A non-null list must hold at least one setting of each of the five types, because first
        // throws NoSuchElementException when none matches, and properties set before the throw
        // stay set. A null list makes every lookup null, and statusLabel turns null into
        // "disabled", so all five read "disabled". With duplicates, the earliest matching setting
        // in the list decides.
        if (enabled) {
            firebaseAnalytics.setUserProperty(UserProperty.SEND_USAGE_DATA.value, settings?.first { it is AllowAnonymousDataToBeCaptured }?.value.statusLabel())
            firebaseAnalytics.setUserProperty(UserProperty.NOTIFICATIONS.value, settings?.first { it is AllowPushNotifications }?.value.statusLabel())
            firebaseAnalytics.setUserProperty(UserProperty.GENERAL_ANNOUNCEMENTS.value, settings?.first { it is AllowGeneralNotifications }?.value.statusLabel())
            firebaseAnalytics.setUserProperty(UserProperty.SESSION_ANNOUNCEMENTS.value, settings?.first { it is AllowSessionNotifications }?.value.statusLabel())
            firebaseAnalytics.setUserProperty(UserProperty.SYNC_SCHEDULE_CALENDAR.value, settings?.first { it is SyncWithDeviceCalendar }?.value.statusLabel())
        }
    }

    /**
     * Screens reported as page views.
     */
    enum class Screen(val value: String) {
        /**
         * The string, not the constant name, is what Firebase records as the screen name:
         * OFFICE_HOURS reports "meet_an_expert" and MAP reports "maps". Renaming a constant
         * changes nothing in reports, while editing a string splits the history.
         */
        ABOUT("about"),
        ACCOUNT("account"),
        CONNECT("connect"),
        CONNECT_ADD("connect_add"),
        CONNECT_ADD_PROFILE("connect_add_profile"),
        CONNECT_ONBOARDING_SHARE("connect_onboarding_share"),
        CONNECT_ONBOARDING_TERMS("connect_onboarding_terms"),
        CONNECT_PROFILE("connect_profile"),
        EXPERIENCES("experiences"),
        FAQ("faq"),
        MAP("maps"),
        MY_SCHEDULE("my_schedule"),
        NAVIGATION_DRAWER("nav_menu"),
        FEED_NEWS("feed_news"),
        FEED_NOTIFICATIONS("feed_notifications"),
        OFFICE_HOURS("meet_an_expert"),
        OFFICE_HOURS_CONFIRM("meet_an_expert_confirm"),
        OFFICE_HOURS_RESERVE_TIME("meet_an_expert_reserve_time"),
        ONBOARDING("onboarding"),
        SEARCH_FAQ("faq_search"),
        SEARCH_SPEAKER("speaker_search"),
        SEARCH_SPONSOR("sponsor_search"),
        SEARCH_SESSION("session_search"),
        SESSION_CHECK_IN("badge_qr"),
        SESSION_DETAIL("session"),
        SESSIONS("sessions"),
        SETTINGS("settings"),
        SIGN_IN("sign_in"),
        SPEAKERS("speakers"),
        SPEAKER_DETAIL("speaker"),
        SPONSORS("sponsors"),
        SPONSOR_DETAIL("sponsor"),
    }

    fun trackScreen(activity: FragmentActivity, screen: Screen) {
        if (enabled) {
            // Only screen.value is supplied; passing null leaves the screen class to Firebase's
            // own default.
            firebaseAnalytics.setCurrentScreen(activity, screen.value, null)
        }
    }

    /**
     * In addition to detailed screen views, many user interactions can be tracked using the event types.
     */
    abstract class AnalyticsEvent {
        /**
         * Each subclass fixes one name, but several share a name, for example "session_selected",
         * "filter_added", "search_used", "social_follow" and "conf_location_selected". Firebase
         * counts those as one event type, told apart only by their parameters.
         */
        abstract val eventName: String

        /**
         * Null by default, which makes trackEvent log the event with no parameters. Subclasses
         * that override it build their Bundle at construction, so later changes to the source
         * values are not reflected.
         */
        open val params: Bundle? = null
    }

    data class SessionDateGroupingClickedEvent(private val date: Date) : AnalyticsEvent() {
        override val eventName = "sessions_date"

        /**
         * The date is non-null here, so the key always carries a formatted label rather than the
         * empty string formatDate gives for null.
         */
        override val params = bundleOf(
            "date" to DateFormatter.formatDate(date)
        )
    }

    // session data
    data class SessionEventData(private val data: UserSessionData) {
        /**
         * Built once, when the SessionEventData is created, and handed as the same Bundle object
         * to every session event below that wraps it. Text values are lowercased with the device's
         * default locale, so the same session name can lowercase differently on devices with
         * different locales, such as the dotted and dotless i in Turkish.
         */
        val params = bundleOf(
            "session_id" to data.session.sessionId,
            "session_name" to data.session.name.lowercase(Locale.getDefault()),
            // session_status: purchased, attended or reserved for scheduled sessions, else full or available
            "session_status" to getSessionStatus(data).lowercase(Locale.getDefault()),
            "session_bookmarked" to data.isBookmarked,
            "session_type" to data.session.type.lowercase(Locale.getDefault()),
            // session_category is the label of the first theme category, if any
            "session_category" to (data.session.categories
                .firstOrNull { it.type == FilterType.THEME }?.label?.lowercase(Locale.getDefault()).orEmpty())
        )

        /**
         * Scheduled sessions are checked in order: a bootcamp is "purchased" even after a scan-in;
         * otherwise a scan-in gives "attended", else "reserved". Any other status falls through to
         * seating, where FULL gives "full" and every other availability gives "available".
         * Example: a scheduled, non-bootcamp session with hasScannedIn true yields "attended".
         */
        private fun getSessionStatus(sessionData: UserSessionData): String {
            val status = sessionData.status
            return if (status is ScheduleStatus.Scheduled) {
                if (sessionData.session.isBootcamp) {
                    "purchased"
                } else if (status.hasScannedIn) {
                    "attended"
                } else {
                    "reserved"
                }
            } else {
                if (sessionData.session.seatingAvailability == SessionStatus.FULL) {
                    "full"
                } else {
                    "available"
                }
            }
        }
    }

    data class SessionClickedEvent(
        private val sessionName: String,
        private val sessionId: String,
        private val filterUsed: Boolean,
        private val filterMultiples: Boolean,
        private val searchUsed: Boolean,
    ) : AnalyticsEvent() {
        override val eventName = "session_selected"

        /**
         * filterMultiples is sent under the singular key "filter_multiple". Only the name is
         * lowercased; the id goes through unchanged.
         */
        override val params = bundleOf(
            "session_name" to sessionName.lowercase(Locale.getDefault()),
            "session_id" to sessionId,
            "filter_used" to filterUsed,
            "filter_multiple" to filterMultiples,
            "search_used" to searchUsed,
        )
    }

    data class SessionDetailOpenedEvent(
        private val bundle: SessionEventData

    ) : AnalyticsEvent() {
        override val eventName = "session_opened"
        /**
         * Reuses the SessionEventData's Bundle object rather than copying it, as do the other
         * session events below that wrap one.
         */
        override val params = bundle.params
    }

    data class SessionBookmarkedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_add_bookmark"
        /**
         * Carries the same session parameters as the remove event, so only the event name tells
         * adding from removing.
         */
        override val params = bundle.params
    }

    data class SessionUnbookmarkedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_remove_bookmark"
        override val params = bundle.params
    }

    data class SessionLiveNowClickedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_live_now"
        override val params = bundle.params
    }

    data class SessionWatchNowClickedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_watch_now"
        override val params = bundle.params
    }

    data class SessionReservedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_reserve"
        /**
         * session_status comes from the UserSessionData passed in. It therefore reports whatever
         * state that object held when the SessionEventData was built, not the result of the
         * reservation itself.
         */
        override val params = bundle.params
    }

    data class SessionUnreservedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_remove"
        override val params = bundle.params
    }

    data class SessionRatingClickedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_rate_open"
        override val params = bundle.params
    }

    data class SessionRatingSubmittedEvent(
        private val bundle: SessionEventData
    ) : AnalyticsEvent() {
        override val eventName = "session_rate_submit"
        override val params = bundle.params
    }

    data class SessionFilterAppliedEvent(
        private val filterName: String,
        private val filterCategory: String
    ) : AnalyticsEvent() {
        override val eventName = "filter_added"

        /**
         * Uses the same name and keys as SpeakerFilterAppliedEvent, so session filters and speaker
         * filters are told apart only by the filter values sent.
         */
        override val params = bundleOf(
            "filter_name" to filterName.lowercase(Locale.getDefault()),
            "filter_category" to filterCategory.lowercase(Locale.getDefault()),
        )
    }

    data class SessionDoryClickedEvent(
        private val sessionName: String
    ) : AnalyticsEvent() {
        override val eventName = "dory_open"

        override val params = bundleOf(
            "session_name" to sessionName.lowercase(Locale.getDefault()),
        )
    }

    /**
     * Parameterless events are plain classes, not data classes, so two instances never compare
     * equal; only the name matters when the event is logged.
     */
    class SearchUsedEvent : AnalyticsEvent() {
        override val eventName = "search_used"
    }

    class SearchSuggestedEvent : AnalyticsEvent() {
        override val eventName = "search_suggested"
    }

    class SearchRecentEvent : AnalyticsEvent() {
        override val eventName = "search_recent"
    }

    class SearchResultsScrolledEvent : AnalyticsEvent() {
        override val eventName = "search_results_scrolled"
    }

    class SearchResultSelectedEvent : AnalyticsEvent() {
        override val eventName = "search_result_selected"
    }

    class SearchShowEvent : AnalyticsEvent() {
        override val eventName = "search_show"
    }

    enum class SignInResult(val value: String) {
        /**
         * The value, not the constant name, goes into the "result" parameter of SignedInEvent.
         */
        SUCCESSFUL("successful"),
        FAILED("failed"),
        CANCELED("canceled"),
    }

    data class SignedInEvent(private val result: SignInResult) : AnalyticsEvent() {
        override val eventName = "sign_in"

        override val params = bundleOf(
            "result" to result.value
        )
    }

    class UpdateProfileRegEvent : AnalyticsEvent() {
        override val eventName = "update_profile_reg"

    }

    // sign_in_clicked
    class SignInClickedEvent : AnalyticsEvent() {
        override val eventName = "sign_in_clicked"
    }

    data class ProfileUpdatedEvent(private val sharePreferences: User.SharePreferences) : AnalyticsEvent() {
        override val eventName = "profile_updated"
    }

    // profile_open
    class ProfileOpenEvent : AnalyticsEvent() {
        override val eventName = "profile_open"
    }

    class ContactUsEvent : AnalyticsEvent() {
        override val eventName = "contact_us"
    }

    class SignOutEvent : AnalyticsEvent() {
        override val eventName = "sign_out"
    }

    enum class AboutLink(val value: String) {
        /**
         * These values keep their spaces and are sent as the "value" parameter of
         * AboutAppClickedEvent exactly as written, with no lowercasing.
         */
        CODE_OF_CONDUCT("code of conduct"),
        OPEN_SOURCE_LIBRARIES("open source libraries"),
        PRIVACY("privacy"),
        TERMS_OF_SERVICE("terms of service"),
    }

    data class AboutAppClickedEvent(private val link: AboutLink) : AnalyticsEvent() {
        override val eventName = "about_link"

        override val params = bundleOf(
            "value" to link.value
        )
    }


    class MapLocationClickEvent : AnalyticsEvent() {
        override val eventName = "map_location_click"
    }

    class SessionSelectedEvent : AnalyticsEvent() {
        override val eventName = "session_selected"
    }

    class SpeakerSelectedEvent : AnalyticsEvent() {
        override val eventName = "speaker_selected"
    }

    /// Common app events
    data class MyScheduleSessionClickedEvent(
        private val sessionId: String,
        private val sessionName: String,
    ) : AnalyticsEvent() {
        override val eventName = "session_selected"

        override val params = bundleOf(
            "session_id" to sessionId,
            "session_name" to sessionName.lowercase(Locale.getDefault()),
        )
    }

    fun getEventName() {
        if(enabled) {
            // Logs FirebaseAnalytics.Event.APP_OPEN with no parameters when enabled, and returns
            // Unit.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
        }
    }

    class OnboardingStartEvent : AnalyticsEvent() {
        override val eventName = "onboarding_start"
    }

    class OnboardingCompleteEvent : AnalyticsEvent() {
        override val eventName = "onboarding_complete"
    }

    class AcceptTosEvent : AnalyticsEvent() {
        override val eventName = "accept_tos"
    }

    data class FreeTimeCardClickedEvent(private val startDate: Date, private val endDate: Date) : AnalyticsEvent() {
        override val eventName = "avail_sessions"

        /**
         * Only startDate feeds "date", while "time" spans both ends. For example, a start of 14:00
         * and an end of 15:30 give "2:00pm - 3:30pm", and the end's own day is not reported.
         */
        override val params = bundleOf(
            "date" to DateFormatter.formatDate(startDate),
            "time" to formatDateRange(startDate, endDate)
        )
    }

    data class AvailableSessionsSessionClickedEvent(
        private val sessionId: String,
        private val sessionName: String,
    ) : AnalyticsEvent() {
        override val eventName = "avail_sessions_session_selected"

        override val params = bundleOf(
            "session_id" to sessionId,
            "session_name" to sessionName.lowercase(Locale.getDefault()),
        )
    }

    data class SponsorTypeGroupingClickedEvent(private val type: String) : AnalyticsEvent() {
        override val eventName = "sponsor_type"

        override val params = bundleOf(
            "type" to type.lowercase(Locale.getDefault())
        )
    }

    data class SponsorClickedEvent(
        private val sponsorName: String,
        private val type: String,
    ) : AnalyticsEvent() {
        override val eventName = "sponsor_selected"

        override val params = bundleOf(
            "name" to sponsorName.lowercase(Locale.getDefault()),
            "type" to type.lowercase(Locale.getDefault())
        )
    }

    data class SponsorWebLinkClickedEvent(private val sponsorName: String) : AnalyticsEvent() {
        override val eventName = "sponsor_web_click"

        override val params = bundleOf(
            "name" to sponsorName.lowercase(Locale.getDefault()),
        )
    }

    data class SponsorSocialAccountClickedEvent(private val socialNetworkName: String) : AnalyticsEvent() {
        override val eventName = "social_follow"

        override val params = bundleOf(
            "network" to socialNetworkName.lowercase(Locale.getDefault()),
        )
    }

    data class OnboardingConferenceLocationSelectedEvent(private val location: String) : AnalyticsEvent() {
        override val eventName = "conf_location_selected"

        override val params = bundleOf(
            "location" to location.lowercase(Locale.getDefault()),
        )
    }

    data class OnboardingNotificationAcceptanceClickedEvent(private val accepted: Boolean) : AnalyticsEvent() {
        override val eventName = "notifications"

        /**
         * The Boolean is sent as the text "accept" or "decline", not as a Bundle boolean.
         */
        override val params = bundleOf(
            "value" to if (accepted) "accept" else "decline"
        )
    }

    data class FaqCategorySelectedEvent(private val category: String) : AnalyticsEvent() {
        override val eventName = "faq_category"

        override val params = bundleOf(
            "category" to category.lowercase(Locale.getDefault())
        )
    }

    data class FaqQuestionSelectedEvent(private val question: String) : AnalyticsEvent() {
        override val eventName = "faq_toggle_open"

        override val params = bundleOf(
            "question" to question.lowercase(Locale.getDefault())
        )
    }

    data class NavigationDrawerItemClickedEvent(private val menuItemName: String) : AnalyticsEvent() {
        override val eventName = "nav_menu_click"

        override val params = bundleOf(
            "value" to menuItemName.lowercase(Locale.getDefault())
        )
    }

    class ConferenceLocationOpenEvent : AnalyticsEvent() {
        override val eventName = "conf_location_open"
    }

    data class ConferenceLocationSelectedEvent(private val location: String) : AnalyticsEvent() {
        /**
         * Has the same event name and key as OnboardingConferenceLocationSelectedEvent, so
         * location picks made during onboarding and later are counted together.
         */
        override val eventName = "conf_location_selected"

        override val params = bundleOf(
            "location" to location.lowercase(Locale.getDefault())
        )
    }

    data class SpeakerTypeGroupingClickedEvent(private val type: String) : AnalyticsEvent() {
        override val eventName = "speaker_type"

        override val params = bundleOf(
            "type" to type.lowercase(Locale.getDefault())
        )
    }

    data class SpeakerFilterAppliedEvent(
        private val filterName: String,
        private val filterCategory: String
    ) : AnalyticsEvent() {
        override val eventName = "filter_added"

        override val params = bundleOf(
            "filter_name" to filterName.lowercase(Locale.getDefault()),
            "filter_category" to filterCategory.lowercase(Locale.getDefault()),
        )
    }

    data class SpeakerClickedEvent(private val isKeynote: Boolean) : AnalyticsEvent() {
        override val eventName = "speaker_selected"

        /**
         * Keynote speakers report "featured"; all others report "session".
         */
        override val params = bundleOf(
            "type" to if (isKeynote) "featured" else "session",
        )
    }

    data class SpeakerDetailOpenedEvent(private val speakerId: String) : AnalyticsEvent() {
        override val eventName = "speaker_opened"

        override val params = bundleOf(
            "speaker_id" to speakerId
        )
    }

    data class SpeakerShareClickedEvent(
        private val speakerId: String,
        private val appName: String
    ) : AnalyticsEvent() {
        override val eventName = "social_share"

        /**
         * appName is the label SocialShareIntentReceiver resolved, and it may be an empty string
         * when no label was found.
         */
        override val params = bundleOf(
            "speaker_id" to speakerId,
            "network" to appName.lowercase(Locale.getDefault())
        )
    }

    data class SpeakerSocialAccountClickedEvent(
        private val speakerId: String,
        private val socialNetworkName: String,
    ) : AnalyticsEvent() {
        override val eventName = "social_follow"

        override val params = bundleOf(
            "speaker_id" to speakerId,
            "network" to socialNetworkName.lowercase(Locale.getDefault()),
        )
    }

    data class SpeakerSessionClickedEvent(
        private val speakerId: String,
        private val sessionName: String,
    ) : AnalyticsEvent() {
        override val eventName = "session_speaking_at"

        override val params = bundleOf(
            "speaker_id" to speakerId,
            "session_name" to sessionName.lowercase(Locale.getDefault())
        )
    }

    data class SpeakerRelatedClickedEvent(private val speakerId: String) : AnalyticsEvent() {
        override val eventName = "speaker_related"

        override val params = bundleOf(
            "speaker_id" to speakerId
        )
    }


    data class OfficeHourReservedEvent(
        private val track: String,
        private val subcategory: String,
        private val productSolutions: List<OfficeHoursOption>,
        private val selectedDate: Date?,
        private val timeSlot: Date
    ) : AnalyticsEvent() {
        override val eventName = "meet_an_expert_reserved"

        /**
         * With more than five options, joinToString appends "..." as a sixth element, so seven
         * options give "a,b,c,d,e,..." and zero options give an empty string. A null selectedDate
         * gives an empty "date". The time uses the lowercase h:mma form, such as "9:30am".
         */
        override val params = bundleOf(
            "track" to track.lowercase(Locale.getDefault()),
            "sub_category" to subcategory.lowercase(Locale.getDefault()),
            // at most five product solutions, comma separated
            "product_solution" to productSolutions.joinToString(",", limit = 5) { it.value }.lowercase(Locale.getDefault()),
            "date" to DateFormatter.formatDate(selectedDate),
            "time" to timeSlot.formatTime(),
        )
    }

    data class FeedItemOpenedEvent(private val feedName: String) : AnalyticsEvent() {
        override val eventName = "feed_item_opened"

        override val params = bundleOf(
            "name" to feedName.lowercase(Locale.getDefault()),
        )
    }

    /**
     * The label is lowercased again when sent, which leaves these already lowercase strings
     * unchanged.
     */
    enum class MapViewType(val label: String) {
        MAP("map view"),
        LIST("list view")
    }

    data class MapPoiClickedEvent(private val poiType: String) : AnalyticsEvent() {
        override val eventName = "poi"

        override val params = bundleOf(
            "type" to poiType.lowercase(Locale.getDefault()),
        )
    }

    class MapSearchUsedEvent : AnalyticsEvent() {
        override val eventName = "search_used"
    }

    data class MapSearchResultClickedEvent(private val resultName: String) : AnalyticsEvent() {
        override val eventName = "search_result_selected"

        override val params = bundleOf(
            "result" to resultName.lowercase(Locale.getDefault()),
        )
    }

    data class MapViewToggledEvent(private val viewType: MapViewType) : AnalyticsEvent() {
        override val eventName = "map_view_changed"

        override val params = bundleOf(
            "value" to viewType.label.lowercase(Locale.getDefault())
        )
    }

    class GetStartedEvent(private val step: Int) : AnalyticsEvent() {
        override val eventName = "get_started"

        /**
         * bundleOf stores step as an int, not a string, so reports see a number.
         */
        override  val params = bundleOf(
            "step" to step
        )
    }

    data class SettingsChangedEvent(
        private val generalAnnouncementsEnabled: Boolean,
        private val notificationsEnabled: Boolean,
        private val sendUsageDataEnabled: Boolean,
        private val sessionAnnouncementsEnabled: Boolean,
        private val syncScheduleCalendarEnabled: Boolean,
    ) : AnalyticsEvent() {
        override val eventName = "settings_changed"
    }

    data class SettingToggledEvent(
        private val settingName: String, // "name"
        private val enabled: Boolean // "value": "enabled"/"disabled"
    ) : AnalyticsEvent() {
        override val eventName = "setting_toggled"

        /**
         * enabled is a non-null Boolean here, so statusLabel gives exactly "enabled" for true and
         * "disabled" for false.
         */
        override val params = bundleOf(
            "name" to settingName.lowercase(Locale.getDefault()),
            "value" to enabled.statusLabel()
        )
    }

    data class ExperienceTypeClickedEvent(private val type: String) : AnalyticsEvent() {
        override val eventName = "exp_type"

        override val params = bundleOf(
            "type" to type.lowercase(Locale.getDefault())
        )
    }

    data class ExperienceLinkClickedEvent(private val type: String, private val section: String, private val link: String) : AnalyticsEvent() {
        override val eventName = "exp_section_click"

        override val params = bundleOf(
            "type" to type.lowercase(Locale.getDefault()),
            "section" to section.lowercase(Locale.getDefault()),
            "value" to link.lowercase(Locale.getDefault())
        )
    }

    enum class ConnectScreen(val value: String) {
        /**
         * ConnectConnectionRequestAcceptedEvent sends value as "method": accepting from the
         * pending list reports "pending_approval", and accepting from a contact detail screen
         * reports "show".
         */
        PENDING_CONNECTION_LIST("pending_approval"),
        CONTACT_DETAIL_SCREEN("show")
    }

    /**
     * The constructor value is a plain parameter, not a property. ConnectProfileActionEvent
     * therefore sends the lowercased constant name instead, so LINKEDIN gives "linkedin".
     */
    enum class SharingMethod(value: String) {
        EMAIL("email"),
        LINKEDIN("linkedin"),
        PHONE("phone"),
        TEXT("text"),
        TWITTER("twitter"),
    }

    data class ConnectConnectionsOpenedEvent(
        private val contactsCount: Int,
        private val pendingContactsCount: Int
    ) : AnalyticsEvent() {
        override val eventName = "connect_opened"

        /**
         * Both counts go in as ints, and a count of zero is sent as 0 rather than left out.
         */
        override val params = bundleOf(
            "connections" to contactsCount,
            "connections_pending" to pendingContactsCount
        )
    }

    data class ConnectAddConnectionClickedEvent(
        private val contactsCount: Int,
        private val pendingContactsCount: Int
    ) : AnalyticsEvent() {
        override val eventName = "connect_add_click"

        override val params = bundleOf(
            "connections" to contactsCount,
            "connections_pending" to pendingContactsCount
        )
    }

    class ScanCodeOpenedEvent: AnalyticsEvent() {
        override val eventName = "scan_code_opened"
    }

    class ScanCodeScannedEvent: AnalyticsEvent() {
        override val eventName = "scan_code_scanned"
    }

    class ShowCodeOpenedEvent: AnalyticsEvent() {
        override val eventName = "show_code_opened"
    }

    class ConnectRequestReceivedEvent: AnalyticsEvent() {
        override val eventName = "connect_request_received"
    }

    data class ConnectConnectionRequestAcceptedEvent(private val method: ConnectScreen): AnalyticsEvent() {
        override val eventName = "connection_added"

        override val params = bundleOf(
            "method" to method.value
        )
    }

    class ConnectionRequestDeclinedEvent: AnalyticsEvent() {
        override val eventName = "connection_request_declined"
    }

    class ConnectionRequestDismissedEvent: AnalyticsEvent() {
        override val eventName = "connection_request_dismissed"
    }

    class SharingPrefClickedEvent: AnalyticsEvent() {
        override val eventName = "sharing_pref_clicked"
    }

    data class SharePreferencesUpdatedEvent(
        private val shareTitle: Boolean,
        private val shareCompany: Boolean,
        private val sharePhone: Boolean,
        private val shareEmail: Boolean,
        private val shareLinkedIn: Boolean,
        private val shareTwitter: Boolean,
    ) : AnalyticsEvent() {
        override val eventName = "sharing_pref_set"
    }

    class ConnectProfileActionEvent(private val action: SharingMethod): AnalyticsEvent() {
        override val eventName = "connect_profile_action"

        override val params = bundleOf(
            "action" to action.name.lowercase(Locale.getDefault())
        )
    }


    class BadgeQrTappedEvent: AnalyticsEvent() {
        override val eventName = "badge_qr_tapped"
    }

    fun trackSignedIn(signedIn: Boolean) {
        if (enabled) {
            // Unlike the other property names, this one is camelCase. The value is the text "true"
            // or "false", because user property values are strings.
            firebaseAnalytics.setUserProperty("signedIn", if (signedIn) "true" else "false")
        }
    }

    fun trackNetworkShare(networkShare: User.SharePreferences?) {
        // A null networkShare, or a null field within it, reports "disabled"; only an explicit
        // true reports "enabled". All six properties are written on every enabled call.
        if (enabled) {
            firebaseAnalytics.setUserProperty("network_share_company", networkShare?.company.statusLabel())
            firebaseAnalytics.setUserProperty("network_share_email", networkShare?.email.statusLabel())
            firebaseAnalytics.setUserProperty("network_share_job_title", networkShare?.job_title.statusLabel())
            firebaseAnalytics.setUserProperty("network_share_linkedin", networkShare?.linkedin.statusLabel())
            firebaseAnalytics.setUserProperty("network_share_phone", networkShare?.phone.statusLabel())
            firebaseAnalytics.setUserProperty("network_share_twitter", networkShare?.twitter.statusLabel())
        }
    }

    fun trackCustomEvent(eventName: String) {
        if (enabled) {
            // Writes the name as the "event" user property instead of logging an event. Each call
            // therefore overwrites the previous value, and only the latest name stays attached to
            // the user.
            firebaseAnalytics.setUserProperty("event", eventName)
        }
    }

    fun trackAttendeeType(attendeeTypes: List<AttendeeTypeData>?) {
        if (enabled) {
            // Null and empty lists both report "not registered". Otherwise the values are
            // lowercased with the locale-independent lowercase(), unlike the default-locale
            // lowercasing used elsewhere, and joined by commas: "Speaker" and "Press" give
            // "speaker,press".
            if (attendeeTypes.isNullOrEmpty()) {
                firebaseAnalytics.setUserProperty("attendee_type", "not registered")
            } else {
                firebaseAnalytics.setUserProperty("attendee_type", attendeeTypes.joinToString(",") { it.value.lowercase() })
            }
        }
    }

    fun trackEvent(event: AnalyticsEvent) {
        if (enabled) {
            // This is the only path from an AnalyticsEvent to Firebase. eventName and params are
            // passed as they are, and nothing is queued while disabled, so events tracked while
            // tracking is off are dropped.
            firebaseAnalytics.logEvent(event.eventName, event.params)
        }
    }

    /**
     * Because the companion is named, code outside the class can reach formatDate through
     * AnalyticsTracker.DateFormatter or through AnalyticsTracker directly.
     */
    companion object DateFormatter {

        /**
         * Function values that read the value property of an office-hours option or an attendee
         * type. They are created once, as companion fields.
         */
        val ValueMapper: (OfficeHoursOption) -> String = { it.value }
        val LabelMapper: (AttendeeTypeData) -> String = { it.value }

        /**
         * A null date gives an empty string. Otherwise the date in the event zone is passed
         * through formatDateLabel and then lowercased with the default locale.
         */
        fun formatDate(date: Date?) = date?.toZonedDateTime()?.let { formatDateLabel(it) }?.lowercase(Locale.getDefault()).orEmpty()
    }

    fun onStart() {
    }

    fun onStop() {
    }
}

/**
 * Only true maps to "enabled"; false and null both map to "disabled", so a missing setting cannot
 * be told apart from one that is switched off.
 */
fun Boolean?.statusLabel() = if (this == true) "enabled" else "disabled"

/**
 * Returns ZonedDateTime.toString, the ISO-8601 form with an offset and a bracketed zone id.
 * formatDate then lowercases the whole string, zone id included.
 */
fun formatDateLabel(dateTime: ZonedDateTime): String = dateTime.toString()

// e.g. 11:30am
private fun Date.formatTime(uppercase: Boolean = false): String {
    // Locale.US keeps the am/pm marker in English whatever the device locale, and SimpleDateFormat
    // uses the default time zone. For example, 23:05 formats as "11:05PM" and becomes "11:05pm" by
    // default.
    val time = SimpleDateFormat("h:mma", Locale.US).format(this)
    return if (uppercase) time.uppercase(Locale.US) else time.lowercase(Locale.US)
}

/**
 * Both ends use the same case setting and are joined by " - ", as in "9:00am - 10:30am".
 */
private fun formatDateRange(startDate: Date, endDate: Date, uppercase: Boolean = false): String =
    startDate.formatTime(uppercase) + " - " + endDate.formatTime(uppercase)
