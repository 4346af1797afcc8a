/*
 * Holds app-wide constants and picks per-build-type endpoints. BuildConfig.BUILD_TYPE selects the
 * web, API and CDN hosts and the Firebase project key. An unknown type falls back to the
 * production web host, the debug Firebase key, the functions host and the dev CDN. The web host is
 * then built into the URL templates, whose %s slots the caller fills. Everything else is fixed
 * keys for intents, deep links, sorting and error codes.
 */
package com.google.cloud.next.config

import com.google.cloud.next.BuildConfig

object AppConfig {

    private const val BUILD_TYPE_DEBUG = "debug"
    private const val BUILD_TYPE_DEV = "dev"
    private const val BUILD_TYPE_STAGING = "staging"
    private const val BUILD_TYPE_QA = "qa"
    private const val BUILD_TYPE_PREVIEW = "preview"
    const val BUILD_TYPE_RELEASE = "release"

    private const val FIREBASE_ID_DEBUG = "FIREBASE_PROJECT_ID_DEBUG"
    private const val FIREBASE_ID_DEV = "FIREBASE_PROJECT_ID_DEV"
    private const val FIREBASE_ID_STAGING = "FIREBASE_PROJECT_ID_STAGING"
    private const val FIREBASE_ID_QA = "FIREBASE_PROJECT_ID_QA"
    private const val FIREBASE_ID_PROD = "FIREBASE_PROJECT_ID_PROD"

    private const val API_BASE_URL_DEV = "https://api-dev.events-test.example/api/"
    private const val API_BASE_URL_STAGING = "https://api.events-test.example/api/"
    private const val API_BASE_URL_QA = "https://api-qa.events-test.example/api/"
    private const val API_BASE_URL_PROD = "https://api.events.example/api/"

    private const val CDN_BASE_URL_DEV = "https://cdn.events-test.example/"
    private const val CDN_BASE_URL_PROD = "https://cdn.events.example/"

    private const val WEB_BASE_URL_DEV = "https://web-dev.events-test.example"
    private const val WEB_BASE_URL_STAGING = "https://events-test.example"
    private const val WEB_BASE_URL_QA = "https://qa.events-test.example"
    private const val WEB_BASE_URL_PROD = "https://events.example"

    /**
     * Release maps to production, dev to dev, staging and debug to the staging host, and qa to qa.
     * Preview has no branch of its own, so it falls through to production along with any unknown
     * type. The URL templates below concatenate this value, so it must stay declared above them.
     */
    private val WEB_BASE_URL: String = when(BuildConfig.BUILD_TYPE) {
        BUILD_TYPE_RELEASE -> WEB_BASE_URL_PROD
        BUILD_TYPE_DEV -> WEB_BASE_URL_DEV
        BUILD_TYPE_STAGING, BUILD_TYPE_DEBUG -> WEB_BASE_URL_STAGING
        BUILD_TYPE_QA -> WEB_BASE_URL_QA
        else -> WEB_BASE_URL_PROD
    }

    /**
     * Firebase project used for the current build type.
     */
    val FIREBASE_PROJECT_ID: String = when (BuildConfig.BUILD_TYPE) {
        // The result is one of the FIREBASE_ID_* key names. Preview shares the debug branch, and
        // the else branch gives the same key.
        BUILD_TYPE_RELEASE -> FIREBASE_ID_PROD
        BUILD_TYPE_DEV -> FIREBASE_ID_DEV
        BUILD_TYPE_QA -> FIREBASE_ID_QA
        BUILD_TYPE_STAGING -> FIREBASE_ID_STAGING
        BUILD_TYPE_DEBUG, BUILD_TYPE_PREVIEW -> FIREBASE_ID_DEBUG
        else -> FIREBASE_ID_DEBUG
    }

    /**
     * Debug, preview and unknown types build the host from FIREBASE_PROJECT_ID. Object properties
     * initialise in declaration order, so that property must stay declared above this one.
     * The system property next.api.base.url, when set, takes the place of all of these; it is read each time,
     * so every start of the app (every Robolectric test) takes the value it has then.
     */
    val API_BASE_URL: String get() = System.getProperty("next.api.base.url") ?: when (BuildConfig.BUILD_TYPE) {
        // A debug build maps to the staging web host but falls to the functions host here, so web
        // links and API calls can reach different backends in the same build.
        BUILD_TYPE_DEV -> API_BASE_URL_DEV
        BUILD_TYPE_STAGING -> API_BASE_URL_STAGING
        BUILD_TYPE_QA -> API_BASE_URL_QA
        BUILD_TYPE_RELEASE -> API_BASE_URL_PROD
        else -> "https://us-central1-${FIREBASE_PROJECT_ID}.cloudfunctions.net/"
    }

    /**
     * Only release uses the production CDN; every other type, unknown ones included, uses the dev
     * CDN.
     */
    val CDN_BASE_URL: String = when (BuildConfig.BUILD_TYPE) {
        BUILD_TYPE_RELEASE -> CDN_BASE_URL_PROD
        else -> CDN_BASE_URL_DEV
    }

    const val PRODUCT_FLAVOR_DEMO = "demo"

    /**
     * HOST_TOKEN is the literal placeholder text. HOST_ROOT is always the production web host,
     * whatever the build type, unlike WEB_BASE_URL.
     */
    const val HOST_TOKEN = "{{web_domain}}"
    const val HOST_ROOT = WEB_BASE_URL_PROD

    /**
     * These are built once, when the object initialises, so they are fixed for the process. Their
     * %s slots are filled in order: for example, DORY_QA_URL takes the token, the url and the
     * login_hint.
     */
    val DORY_QA_URL = WEB_BASE_URL + "/next/dory/auth/?token=%s&url=%s&login_hint=%s"
    val SESSION_BASE_URL = WEB_BASE_URL + "/next/%s/sessions?id=%s&session=%s"
    val SPEAKERS_BASE_URL = WEB_BASE_URL + "/next/%s/speakers?speaker=%s"
    val REGISTRATION_BASE_URL = WEB_BASE_URL + "/next/%s"

    // Intent extras
    const val INTENT_SCHEDULE_DATA = "schedule_data"
    const val INTENT_CONFLICT_DATA = "conflict_data"
    const val INTENT_SPEAKER_ID = "speaker_id"
    const val INTENT_SESSION_ID = "session_id"
    const val INTENT_CONTACT_ID = "contact_id"
    const val INTENT_EXPERIENCE = "experience"
    const val INTENT_EVENT_ID = "event_id"
    const val INTENT_SPONSOR_ID = "sponsor_id"
    const val INTENT_SPONSOR_TIER = "sponsor_tier"
    const val INTENT_SEARCH_TEXT = "search_text"
    const val INTENT_DATE = "date"
    const val INTENT_PARTIAL_DAY = "partial_day"
    const val INTENT_SPEAKER_TYPE = "speaker_type_is_keynote"
    const val INTENT_TABBED_CONTENT_TYPE = "content_type"
    const val INTENT_TABBED_CONTENT_FILTERS = "filters"
    const val INTENT_TABBED_CONTENT_TAB_INDEX = "tab_index"
    const val INTENT_WEB_VIEW_URL = "webview_url"
    const val INTENT_NEWSFEED_ID = "newsfeed_id"
    const val INTENT_FAQ_ID = "faq_id"
    const val INTENT_SESSION_TIME_ID = "session_time_id"

    // other
    const val SESSION_TIME_ID_KEY = "sessionTimeID"

    // Deeplinks
    const val DL_QUERY_PARAM_WINDOW = "window"
    /**
     * Values expected for the "window" deep-link query parameter declared just above.
     */
    const val DL_QUERY_WINDOW_INFO = "info"
    const val DL_QUERY_WINDOW_SCHEDULE = "schedule"
    const val DL_QUERY_WINDOW_SPEAKERS = "speakers"
    const val DL_QUERY_WINDOW_MAP = "map"
    const val DL_QUERY_WINDOW_FEEDS = "feeds"

    // post-onboarding fragment flow
    const val ARG_POST_ONBOARDING_FRAGMENT_TAG = "post_onboarding_fragment_tag"

    // analytics pages
    const val PROFILE = "Profile"
    const val PROFILE_PREFERENCES = "Preferences"
    const val PROFILE_INTERESTS = "Interests"

    /**
     * Follows the -1 "not found" convention of List.indexOf.
     */
    const val ITEM_NOT_FOUND = -1

    // Sorting strategy
    const val LESS_THAN = -1
    /**
     * Together with LESS_THAN, these follow the compareTo sign convention. UNSET reuses -1, so
     * that number stands for both LESS_THAN and UNSET.
     */
    const val EQUAL = 0
    const val GREATER_THAN = 1
    const val UNSET = -1
    const val MEDIA_YOUTUBE_IMG_URL = "https://img.youtube.com/vi/%s/maxresdefault.jpg"
    const val MEDIA_YOUTUBE_BACKUP_IMG_URL = "https://img.youtube.com/vi/%s/0.jpg"
    const val MEDIA_YOUTUBE_TIMESTAMP_PARAM = "&t="
    const val MEDIA_YOUTUBE_WATCH_PARAM = "watch?v="
    /**
     * For input with a scheme, a host and a path, group 1 is the optional scheme with its slashes,
     * group 2 is the host with its trailing slash, and group 3 is everything after it. Input with
     * no slash after the host does not match.
     */
    const val MEDIA_URL_REGEX = "(http[s]?:\\/\\/)?([^\\/\\s]+\\/)(.*)"

    // Errors
    const val ERROR_SERVER_ERROR_CODE = 500
    const val ERROR_NOT_FOUND_CODE = 404
    const val ERROR_UNAUTHORIZED_CODE = 401
    const val ERROR_TIMEOUT = "ERROR_TIMEOUT"
    const val ERROR_SERVER_ERROR = "ERROR_SERVER_ERROR"
    const val ERROR_API = "ERROR_API"
    const val ERROR_UNKNOWN = "ERROR_UNKNOWN"
    const val ERROR_NO_NETWORK = "ERROR_NO_NETWORK"
    const val ERROR_SHARED_PREFERENCE = "ERROR_SHARED_PREFERENCE"
    const val ERROR_FIREBASE = "ERROR_FIREBASE"
    const val API_SUCCESS_CODE = 200
    /**
     * As in HTTP, 400 is the lowest error status, so codes from 400 up count as errors and 200 is
     * the success code above.
     */
    const val ERROR_CODE_THRESHOLD = 400
}
