package com.google.cloud.next.contact

import com.google.cloud.next.contact.model.ContactsResponse
import com.google.cloud.next.config.params.AddOfficeHoursWebRequest
import com.google.cloud.next.config.params.ReplacementOfficeHoursRequest
import com.google.cloud.next.sessions.ReplaceSessionsRequest
import com.google.cloud.next.user.UserEventsResponse
import com.google.cloud.next.user.UserFcmTokenUpdate
import com.google.cloud.next.user.UserOAuthResponse
import com.google.cloud.next.user.UserResponse
import com.google.cloud.next.user.UserUpdate
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The network I/O calls to the event server.
 */
interface EventService {

    companion object {

        internal const val EVENT_SLUG = "event_slug"
        /**
         * Header name that carries the caller's Firebase token. Every method here takes it as a
         * non-null String, so Kotlin allows no call without this header. The token string is sent
         * exactly as passed, and no prefix such as "Bearer" is added here.
         */
        internal const val FIREBASE_TOKEN = "firebase_token"

    }

    /**
     * Accept a pending contact request.
     *
     * @param firebaseToken user's firebase token
     * @param acceptContactRequest the contents to include in the body of the request
     */
    @POST("networking/accept/")
    fun acceptContactRequest(@Header(FIREBASE_TOKEN) firebaseToken: String,
                             @Body acceptContactRequest: AcceptContactRequest): Single<Result<ResponseBody>>

    /**
     * Add an office hours session to the user's schedule.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID corresponding to office hours
     * @param sessionId the session ID for the session to add
     * @param addOfficeHoursRequest the contents to include in the body of the request
     */
    @POST("events/{event_slug}/sessions/{id}/seat/")
    fun addOfficeHoursSessionToSchedule(@Header(FIREBASE_TOKEN) firebaseToken: String,
                                        @Path(EVENT_SLUG) eventId: String,
                                        @Path("id") sessionId: String,
                                        @Body addOfficeHoursRequest: AddOfficeHoursWebRequest): Single<Result<ResponseBody>>

    /**
     * Add a new session to user's bookmarks.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID corresponding to the session
     * @param sessionId the session ID for the session to bookmark
     */
    @POST("events/{event_slug}/sessions/{id}/bookmark/")
    fun addSessionToBookmarks(@Header(FIREBASE_TOKEN) firebaseToken: String,
                              @Path(EVENT_SLUG) eventId: String,
                              @Path("id") sessionId: String): Single<Result<ResponseBody>>

    /**
     * Add a new session to the user's schedule.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID corresponding to the session
     * @param sessionId the session ID for the session to add to their schedule
     */
    @POST("events/{event_slug}/sessions/{id}/seat/")
    fun addSessionToSchedule(@Header(FIREBASE_TOKEN) firebaseToken: String,
                             @Path(EVENT_SLUG) eventId: String,
                             @Path("id") sessionId: String): Single<Result<ResponseBody>>

    /**
     * Deny a contact request.
     *
     * @param firebaseToken user's firebase token
     * @param denyContactRequest the contents to include in the body of the request
     */
    @POST("networking/deny/")
    fun denyContactRequest(@Header(FIREBASE_TOKEN) firebaseToken: String,
                           @Body denyContactRequest: DenyContactRequest): Single<Result<ResponseBody>>

    /**
     * Gets contact data for the contacts associated with a certain event.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID to find the contacts for
     */
    @GET("events/{event_slug}/connections/")
    fun fetchContacts(@Header(FIREBASE_TOKEN) firebaseToken: String,
                      @Path(EVENT_SLUG) eventId: String): Single<Result<ContactsResponse>>

    /**
     * Fetches initial data from the server for user
     *
     * @param firebaseToken user's firebase token
     * @param eventId currently selected event id
     */
    @POST("events/{event_slug}/initialize_user/")
    fun fetchUser(
        @Header(FIREBASE_TOKEN) firebaseToken: String,
        @Path(EVENT_SLUG) eventId: String): Single<Result<UserResponse>>

    /**
     * Fetches initial data from the server for the user. This is used to update the fcm token.
     *
     * @param firebaseToken user's firebase token
     * @param eventId currently selected event id
     * @param userFcmTokenUpdate the new fcm token to be added to server
     */
    @POST("events/{event_slug}/initialize_user/")
    fun fetchUser(
        @Header(FIREBASE_TOKEN) firebaseToken: String,
        @Path(EVENT_SLUG) eventId: String,
        @Body userFcmTokenUpdate: UserFcmTokenUpdate): Single<Result<UserResponse>>

    /**
     * Fetch the events attended by the user
     *
     * @param firebaseToken user's firebase token
     */
    @GET("users/events/")
    fun fetchUserEvents(@Header(FIREBASE_TOKEN) firebaseToken: String): Single<Result<UserEventsResponse>>

    /**
     * Remove a contact.
     *
     * @param firebaseToken user's firebase token
     * @param removeContactRequest the contents to include in the body of the request
     */
    @POST("networking/remove/")
    fun removeContact(@Header(FIREBASE_TOKEN) firebaseToken: String,
                      @Body removeContactRequest: RemoveContactRequest): Single<Result<ResponseBody>>

    /**
     * Remove a previously bookmarked session.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID corresponding to the session
     * @param sessionId the session ID for the session to remove
     */
    @DELETE("events/{event_slug}/sessions/{id}/bookmark/")
    fun removeSessionFromBookmarks(@Header(FIREBASE_TOKEN) firebaseToken: String,
                                   @Path(EVENT_SLUG) eventId: String,
                                   @Path("id") sessionId: String): Single<Result<ResponseBody>>

    /**
     * Remove a previously added session from the user's schedule.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID corresponding to the session
     * @param sessionId the session ID for the session to remove
     */
    @DELETE("events/{event_slug}/sessions/{id}/seat/")
    fun removeSessionFromSchedule(@Header(FIREBASE_TOKEN) firebaseToken: String,
                                  @Path(EVENT_SLUG) eventId: String,
                                  @Path("id") sessionId: String): Single<Result<ResponseBody>>

    /**
     * Add a new office hours session to the user's schedule, and remove another from their schedule.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID corresponding to office hours
     * @param newSessionId the session ID for the session to add to their schedule
     * @param replacementRequest the contents to include in the body of the request
     */
    @POST("events/{event_slug}/sessions/{id}/replace_seat/")
    fun replaceOfficeHoursSessionsInSchedule(@Header(FIREBASE_TOKEN) firebaseToken: String,
                                             @Path(EVENT_SLUG) eventId: String,
                                             @Path("id") newSessionId: String,
                                             @Body replacementRequest: ReplacementOfficeHoursRequest): Single<Result<ResponseBody>>

    /**
     * Add a new session to the user's schedule, and remove another from their schedule.
     *
     * @param firebaseToken user's firebase token
     * @param eventId the event ID corresponding to the session
     * @param newSessionId the session ID for the session to add to their schedule
     * @param replacementRequest the contents to include in the body of the request
     */
    @POST("events/{event_slug}/sessions/{id}/replace_seat/")
    fun replaceSessionsInSchedule(@Header(FIREBASE_TOKEN) firebaseToken: String,
                                  @Path(EVENT_SLUG) eventId: String,
                                  @Path("id") newSessionId: String,
                                  @Body replacementRequest: ReplaceSessionsRequest): Single<Result<ResponseBody>>

    /**
     * OAuth request for the user on the selected event.
     *
     * @param firebaseToken user's firebase token
     * @param eventId currently selected event id
     */
    @POST("events/{event_slug}/oauth/")
    fun userOAuth(
        @Header(FIREBASE_TOKEN) firebaseToken: String,
        @Path(EVENT_SLUG) eventId: String
    ): Single<Result<UserOAuthResponse>>

    /**
     * Send a new contact request to another user
     *
     * @param firebaseToken user's firebase token
     * @param sendContactRequest the contents to include in the body of the request
     */
    @POST("networking/send/")
    fun sendContactRequest(@Header(FIREBASE_TOKEN) firebaseToken: String,
                           @Body sendContactRequest: SendContactRequest): Single<Result<ResponseBody>>

    /**
     * Update user profile information on the server
     *
     * @param firebaseToken user's firebase token
     * @param eventId currently selected event id
     * @param userUpdate user properties to overwrite on the server
     */
    @POST("events/{event_slug}/user_profile/")
    fun updateUserProfile(
        @Header(FIREBASE_TOKEN) firebaseToken: String,
        @Path(EVENT_SLUG) eventId: String,
        @Body userUpdate: UserUpdate
    ): Single<Result<UserResponse>>

    /**
     * Submits the responses to a survey by id for event_slug
     */
    @POST("events/{event_slug}/surveys/{id}/responses/")
    fun submitSurveyResponses(@Header(FIREBASE_TOKEN) firebaseToken: String,
                              @Path(EVENT_SLUG) eventId: String,
                              @Path("id") surveyId: String,
                              @Body answers: Map<String, String>): Single<Result<ResponseBody>>

}
