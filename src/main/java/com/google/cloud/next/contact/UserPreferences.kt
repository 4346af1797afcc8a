/*
 * Keeps the app's per-device user settings in one private SharedPreferences file named after the
 * package, and mirrors several of them into RxJava BehaviorSubjects so that observers get the
 * current value at once and every later change. Each subject is seeded from the stored value when
 * the instance is built, and its save method both writes the file and pushes the new value into
 * the subject. Other values, such as search histories, filters, timestamps, the token and the user
 * data, are read from the file on every access. All writes go through one shared editor, mostly
 * with a synchronous commit. The session-to-calendar-event map and the user data are stored as
 * Gson JSON strings.
 */
package com.google.cloud.next.contact

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateFormat
import com.google.cloud.next.content.UserData
import com.google.cloud.next.util.toFlowableLatest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UserPreferences @Inject constructor(context: Context) {
    companion object {
        private const val EVENT_ID_DEFAULT = ""

        private const val KEY_CONNECT_ONBOARDING_COMPLETED = "connect_onboarding_completed"
        private const val KEY_EVENT_ID_MAP = "session_id_calendar_event_id_map"
        private const val KEY_EVENT_LOCATION = "event_location"
        private const val KEY_HAS_ACCEPTED_TERMS_OF_SERVICE = "has_accepted_terms_of_service"
        private const val KEY_HAS_PRESENTED_BENEFITS = "has_presented_benefits"
        private const val KEY_HAS_PRESENTED_NOTIFICATIONS_PROMPT =
            "has_presented_notifications_prompt"
        private const val KEY_HAS_PRESENTED_LOGIN_PROMPT = "has_presented_login_prompt"
        private const val KEY_ALLOW_NOTIFICATION = "enable_notification"
        private const val KEY_ALLOW_CALENDAR_SYNC = "calendar_sync"
        private const val KEY_ALLOW_GENERAL_NOTIFICATION = "fcm_general_channel"
        private const val KEY_ALLOW_SESSION_NOTIFICATION = "fcm_session_channel"
        private const val KEY_ALLOW_ANONYMOUS_DATA = "anonymous_statistics"
        private const val KEY_FAQ_SEARCH_HISTORY = "faq_search_history"
        private const val KEY_SESSION_SEARCH_HISTORY = "session_search_history"
        private const val KEY_SPEAKER_SEARCH_HISTORY = "speaker_search_history"
        private const val KEY_SPONSOR_SEARCH_HISTORY = "sponsor_search_history"
        private const val KEY_FIRST_TIME_LAUNCH = "is_first_time_launch"
        private const val KEY_LAST_CALENDAR_SYNC_TIME = "last_calendar_sync_time"
        private const val KEY_LAST_RECOMMEND_UPGRADE_TIMESTAMP = "last_recommend_upgrade_timestamp"
        private const val KEY_SELECTED_SESSION_FILTERS = "selected_session_filters"
        private const val KEY_SELECTED_SPEAKER_FILTERS = "selected_speaker_filters"
        private const val KEY_FCM_TOKEN = "fcm_token"
        private const val KEY_USER_DATA = "user_data"
        private const val KEY_SHOW_OFFICE_HOURS_CARD = "show_office_hours_card"

        /**
         * One hour in milliseconds (60 × 60 × 1000). When nothing is stored,
         * lastCalendarSyncTimestamp subtracts this from the current time.
         */
        private const val CALENDAR_SYNC_INTERVAL = 3_600_000L

        /**
         * Twelve hours in milliseconds, 43,200,000, used the same way as the default for
         * lastRecommendUpgradeTimeStamp.
         */
        private const val RECOMMEND_UPGRADE_INTERVAL = 12L * 3_600_000L

        /**
         * Kept in the companion so it can be read without an instance. The init block refreshes it
         * from the device's 24-hour clock setting each time an instance is built.
         */
        var is24HourFormat: Boolean = false
            private set
    }

    /**
     * Subclassing TypeToken keeps the generic HashMap<String, Long> type at runtime, so Gson
     * parses the map values as Long.
     */
    private class CalendarEventMapType : TypeToken<HashMap<String, Long>>()

    // region DEFINE SHARED PREFERENCES
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    /**
     * One editor is shared by every write. Each put is followed by commit or apply, which writes
     * all edits pending on this editor.
     */
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()

    /**
     * Seeded from the stored event id, or from the empty default when none is stored, so the first
     * subscriber gets a value right away.
     */
    private val _eventId =
        BehaviorSubject.createDefault(sharedPreferences.getString(KEY_EVENT_LOCATION, EVENT_ID_DEFAULT))
    /**
     * Built once, so selectedEventIdFlowable hands out this same instance. The other Flowable
     * getters build a new one on each call.
     */
    private val eventId = _eventId.toFlowableLatest()
    val selectedEventIdFlowable: Flowable<String>
        get() = eventId
    /**
     * Reads from the subject instead of the file. The setter commits first and then emits, so a
     * subscriber that reacts to the new id already finds it stored.
     */
    var selectedEventId: String
        get() = _eventId.value ?: EVENT_ID_DEFAULT
        set(eventId) {
            saveString(KEY_EVENT_LOCATION, eventId)
            _eventId.onNext(eventId)
        }

    /**
     * Starts from the stored flag, false by default. setTermsOfServiceAccepted commits true and
     * then emits it.
     */
    private val _hasAcceptedTermsOfService = BehaviorSubject.createDefault(
        sharedPreferences.getBoolean(KEY_HAS_ACCEPTED_TERMS_OF_SERVICE, false)
    )
    fun hasAcceptedTermsOfServiceFlowable() = _hasAcceptedTermsOfService.toFlowableLatest()
    fun setTermsOfServiceAccepted() {
        saveBoolean(KEY_HAS_ACCEPTED_TERMS_OF_SERVICE, true)
        _hasAcceptedTermsOfService.onNext(true)
    }

    // endregion DEFINE SHARED PREFERENCES

    init {
        is24HourFormat = DateFormat.is24HourFormat(context)
    }

    // region PUBLIC GETTERS AND SETTERS

    fun setFirstTimeLaunch() {
        saveBoolean(KEY_FIRST_TIME_LAUNCH, false)
    }
    /**
     * Returns true until setFirstTimeLaunch has stored false under this key.
     */
    fun isFirstTimeLaunch() = getBoolean(KEY_FIRST_TIME_LAUNCH, true)

    /**
     * Returns -1 when the session has no stored calendar event. Each call parses the whole JSON
     * map.
     */
    fun getCalendarEventId(sessionId: String) = getCalendarEventMap()[sessionId] ?: -1L

    /**
     * Reads the whole map, adds or overwrites the entry for sessionId, then writes the map back as
     * JSON and returns the commit success flag. For example, {"a":5} plus ("b", 7) is stored as
     * {"a":5,"b":7}.
     */
    fun putCalendarEventId(sessionId: String, calendarEventId: Long): Boolean {
        val sessionIdToEventIdMap = getCalendarEventMap().apply {
            put(sessionId, calendarEventId)
        }
        editor.putString(KEY_EVENT_ID_MAP, Gson().toJson(sessionIdToEventIdMap))

        return editor.commit()
    }

    /**
     * Same read-modify-write as putCalendarEventId. Removing an id that is not in the map still
     * rewrites the unchanged map.
     */
    fun removeCalendarEventId(sessionId: String): Boolean {
        val sessionIdToEventIdMap = getCalendarEventMap().apply {
            remove(sessionId)
        }
        editor.putString(KEY_EVENT_ID_MAP, Gson().toJson(sessionIdToEventIdMap))

        return editor.commit()
    }

    /**
     * The keys are the session ids that currently have a calendar event recorded.
     */
    fun getScheduledSessionIdsFromCalendar() = getCalendarEventMap().keys.toList()

    fun setHasPresentedBenefitsToTrue() = saveBoolean(KEY_HAS_PRESENTED_BENEFITS, true)
    fun hasPresentedBenefits() = getBoolean(KEY_HAS_PRESENTED_BENEFITS)

    fun setHasPresentedNotificationsPromptToTrue() =
        saveBoolean(KEY_HAS_PRESENTED_NOTIFICATIONS_PROMPT, true)

    fun hasPresentedNotificationsPrompt() =
        getBoolean(KEY_HAS_PRESENTED_NOTIFICATIONS_PROMPT)

    fun setHasPresentedLoginPromptToTrue() =
        saveBoolean(KEY_HAS_PRESENTED_LOGIN_PROMPT, true)

    fun hasPresentedLoginPrompt() = getBoolean(KEY_HAS_PRESENTED_LOGIN_PROMPT)


    /**
     * Emits before saving, so subscribers see the new value even when the returned commit result
     * is false. The other subject-backed save methods below follow the same order.
     */
    fun saveAllowNotificationSetting(allowNotification: Boolean): Boolean {
        _allowNotification.onNext(allowNotification)
        return saveBoolean(KEY_ALLOW_NOTIFICATION, allowNotification)
    }

    val allowNotificationFlowable
        get() = _allowNotification.toFlowableLatest()
    /**
     * Declared after its getter, but property initializers run in declaration order after
     * sharedPreferences, so the stored value, false by default, is available to seed it.
     */
    private val _allowNotification = BehaviorSubject.createDefault(
        getBoolean(KEY_ALLOW_NOTIFICATION)
    )

    fun saveAllowSessionNotificationSetting(allowSessionNotification: Boolean): Boolean {
        _allowSessionNotification.onNext(allowSessionNotification)
        return saveBoolean(KEY_ALLOW_SESSION_NOTIFICATION, allowSessionNotification)
    }

    val allowSessionNotification get() = getBoolean(KEY_ALLOW_SESSION_NOTIFICATION)

    val allowSessionNotificationFlowable
        get() = _allowSessionNotification.toFlowableLatest()
    private val _allowSessionNotification = BehaviorSubject.createDefault(
        getBoolean(KEY_ALLOW_SESSION_NOTIFICATION)
    )

    fun saveAllowGeneralNotificationSetting(allowGeneralNotification: Boolean): Boolean {
        _allowGeneralNotification.onNext(allowGeneralNotification)
        return saveBoolean(KEY_ALLOW_GENERAL_NOTIFICATION, allowGeneralNotification)
    }

    val allowGeneralNotification get() = getBoolean(KEY_ALLOW_GENERAL_NOTIFICATION)

    val allowGeneralNotificationFlowable
        get() = _allowGeneralNotification.toFlowableLatest()
    private val _allowGeneralNotification = BehaviorSubject.createDefault(
        getBoolean(KEY_ALLOW_GENERAL_NOTIFICATION)
    )

    fun saveAllowCalendarSync(allowCalendarSync: Boolean): Boolean {
        _allowCalendarSync.onNext(allowCalendarSync)
        return saveBoolean(KEY_ALLOW_CALENDAR_SYNC, allowCalendarSync)
    }

    val allowCalendarSync get() = getBoolean(KEY_ALLOW_CALENDAR_SYNC)

    val allowCalendarSyncFlowable
        get() = _allowCalendarSync.toFlowableLatest()
    private val _allowCalendarSync = BehaviorSubject.createDefault(
        getBoolean(KEY_ALLOW_CALENDAR_SYNC)
    )

    /**
     * With nothing stored, the result is exactly one interval before now. For example, at now =
     * 10,000,000 ms it returns 6,400,000.
     */
    fun lastCalendarSyncTimestamp() = sharedPreferences.getLong(
        KEY_LAST_CALENDAR_SYNC_TIME,
        System.currentTimeMillis() - CALENDAR_SYNC_INTERVAL
    )

    fun updateLastCalendarSyncTimeStamp() = saveLong(KEY_LAST_CALENDAR_SYNC_TIME, System.currentTimeMillis())

    val calendarSyncInterval get() = CALENDAR_SYNC_INTERVAL

    fun lastRecommendUpgradeTimeStamp() = sharedPreferences.getLong(
        KEY_LAST_RECOMMEND_UPGRADE_TIMESTAMP,
        System.currentTimeMillis() - RECOMMEND_UPGRADE_INTERVAL
    )

    fun updateLastRecommendUpgradeTimeStamp() =
        saveLong(KEY_LAST_RECOMMEND_UPGRADE_TIMESTAMP, System.currentTimeMillis())

    fun getRecommendUpgradeInterval() = RECOMMEND_UPGRADE_INTERVAL

    fun saveAllowAnonymousDataSetting(allowAnonymousData: Boolean): Boolean {
        _allowAnonymousData.onNext(allowAnonymousData)
        return saveBoolean(KEY_ALLOW_ANONYMOUS_DATA, allowAnonymousData)
    }

    val allowAnonymousDataFlowable
        get() = _allowAnonymousData.toFlowableLatest()
    /**
     * Unlike the notification and calendar flags, this one defaults to true when nothing is
     * stored.
     */
    private val _allowAnonymousData = BehaviorSubject.createDefault(
        getBoolean(KEY_ALLOW_ANONYMOUS_DATA, true)
    )

    /**
     * Writes through the shared editor directly rather than through saveBoolean, and the commit
     * result is dropped.
     */
    fun setConnectOnboardingCompleted() {
        editor
            .putBoolean(KEY_CONNECT_ONBOARDING_COMPLETED, true)
            .commit()
    }

    fun hasCompletedConnectOnboarding() =
        sharedPreferences.getBoolean(KEY_CONNECT_ONBOARDING_COMPLETED, false)

    /**
     * Each history is stored as one comma-joined string. For example, ["kotlin","cloud"] becomes
     * "kotlin,cloud" and reads back as the same two entries, and an empty list is stored as "" and
     * reads back empty.
     */
    var faqSearchHistory: List<String>
        get() = getSearchHistory(KEY_FAQ_SEARCH_HISTORY)
        set(searchHistory) {
            setSearchHistory(KEY_FAQ_SEARCH_HISTORY, searchHistory)
        }

    var speakerSearchHistory: List<String>
        get() = getSearchHistory(KEY_SPEAKER_SEARCH_HISTORY)
        set(searchHistory) {
            setSearchHistory(KEY_SPEAKER_SEARCH_HISTORY, searchHistory)
        }

    var sessionSearchHistory: List<String>
        get() = getSearchHistory(KEY_SESSION_SEARCH_HISTORY)
        set(searchHistory) {
            setSearchHistory(KEY_SESSION_SEARCH_HISTORY, searchHistory)
        }

    var sponsorSearchHistory: List<String>
        get() = getSearchHistory(KEY_SPONSOR_SEARCH_HISTORY)
        set(searchHistory) {
            setSearchHistory(KEY_SPONSOR_SEARCH_HISTORY, searchHistory)
        }

    /**
     * Unlike most setters here, the filter setters use apply, which updates the in-memory values
     * at once and writes to disk in the background.
     */
    var selectedSessionFilterIds: Set<String>
        get() = sharedPreferences.getStringSet(KEY_SELECTED_SESSION_FILTERS, emptySet()) as Set<String>
        set(filters) {
            editor.putStringSet(KEY_SELECTED_SESSION_FILTERS, filters).apply()
        }

    var selectedSpeakerFilterIds: Set<String>
        get() = sharedPreferences.getStringSet(KEY_SELECTED_SPEAKER_FILTERS, emptySet()) as Set<String>
        set(filters) {
            editor.putStringSet(KEY_SELECTED_SPEAKER_FILTERS, filters).apply()
        }

    /**
     * A null token is stored as an empty string, so after any call fcmToken returns "" rather than
     * null. Null comes back only when nothing was ever stored.
     */
    fun updateFcmToken(token: String?) {
        saveString(KEY_FCM_TOKEN, token ?: "")
    }

    val fcmToken: String? get() = sharedPreferences.getString(KEY_FCM_TOKEN, null)

    /**
     * Null user data is stored as an empty string, which getUserData treats as absent.
     */
    fun setUserData(userData: UserData?) {
        val serialized = userData?.let { Gson().toJson(it) } ?: ""
        saveString(KEY_USER_DATA, serialized)
    }

    /**
     * Blank or missing text returns null. Otherwise Gson builds a UserData from the stored JSON.
     */
    fun getUserData(): UserData? {
        val userData = sharedPreferences.getString(KEY_USER_DATA, "")
            ?.takeIf { it.isNotBlank() }
            ?: return null

        return Gson().fromJson(userData, UserData::class.java)
    }

    /**
     * The hasDismissed flag is stored under KEY_SHOW_OFFICE_HOURS_CARD and defaults to false when
     * nothing is stored.
     */
    fun saveHasDismissedOfficeHoursCard(hasDismissed: Boolean): Boolean {
        _hasDismissedOfficeHoursCard.onNext(hasDismissed)
        return saveBoolean(KEY_SHOW_OFFICE_HOURS_CARD, hasDismissed)
    }

    val hasDismissedOfficeHoursCard
        get() = _hasDismissedOfficeHoursCard.toFlowableLatest()

    private val _hasDismissedOfficeHoursCard = BehaviorSubject.createDefault(
        getBoolean(KEY_SHOW_OFFICE_HOURS_CARD)
    )

    // endregion PUBLIC GETTERS AND SETTERS

    // region PRIVATE HELPERS

    private fun getCalendarEventMap(): HashMap<String, Long> {
        // A missing or empty string yields a new empty map, so callers can always add to the
        // result.
        val jsonCalendarEventMap = sharedPreferences.getString(KEY_EVENT_ID_MAP, "") as String
        return jsonCalendarEventMap.takeIf { it.isNotEmpty() }
            ?.let { Gson().fromJson<HashMap<String, Long>>(it, CalendarEventMapType().type) }
            ?: HashMap()
    }

    /**
     * isNullOrEmpty covers both a missing key and a stored empty list.
     */
    private fun getSearchHistory(key: String): List<String> {
        val searchHistoryString = sharedPreferences.getString(key, "")
        return when {
            searchHistoryString.isNullOrEmpty() -> emptyList()
            else -> searchHistoryString.split(",")
        }
    }

    private fun getBoolean(key: String, defaultValue: Boolean = false) =
        sharedPreferences.getBoolean(key, defaultValue)

    /**
     * The commit result is discarded here and in saveString, whereas saveBoolean returns it.
     */
    private fun saveLong(key: String, value: Long) {
        editor.putLong(key, value)
        editor.commit()
    }

    private fun saveBoolean(key: String, value: Boolean): Boolean {
        editor.putBoolean(key, value)
        return editor.commit()
    }

    private fun saveString(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    private fun setSearchHistory(key: String, value: List<String>) {
        editor
            .putString(key, value.joinToString(","))
            .commit()
    }

    // endregion PRIVATE HELPERS

}
