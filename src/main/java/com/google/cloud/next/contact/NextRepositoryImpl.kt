/*
 * Adapts each EventService call into a Single of the app's Result type, passing the stored token
 * and event slug into every request except fetchUserEvents, which sends no slug. setEventSlug and
 * setFirebaseToken fill that shared state, and each request method reads it at the moment it is
 * called, so the setters should run first. Every response passes through mapToNextResult, which
 * turns transport exceptions and HTTP status codes into Failure values, may post them to the
 * ErrorEventBus, and wraps a non-null body in Success. Most methods then use mapSuccess to reduce
 * the payload to Unit or to one field of it.
 */
package com.google.cloud.next.contact

import com.google.cloud.next.config.params.AddOfficeHoursWebRequest
import com.google.cloud.next.config.params.ReplacementOfficeHoursRequest
import com.google.cloud.next.contact.model.ContactsResponse
import com.google.cloud.next.result.ApiError
import com.google.cloud.next.result.ErrorEventBus
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.NetworkError
import com.google.cloud.next.result.NotFoundError
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.ServerError
import com.google.cloud.next.result.Success
import com.google.cloud.next.result.TimeoutError
import com.google.cloud.next.result.UnauthorizedError
import com.google.cloud.next.result.UnexpectedNullValueError
import com.google.cloud.next.result.UnknownError
import com.google.cloud.next.sessions.ReplaceSessionsRequest
import com.google.cloud.next.user.User
import com.google.cloud.next.user.UserEvent
import com.google.cloud.next.user.UserFcmTokenUpdate
import com.google.cloud.next.user.UserUpdate
import io.reactivex.Single
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import timber.log.Timber
import javax.inject.Inject

/**
 * nextApi supplies every request, and eventBus is written to only from mapToNextResult.
 */
class NextRepositoryImpl @Inject constructor(
        private val nextApi: EventService,
        private val eventBus: ErrorEventBus
) : ContactService {

    /**
     * Both fields start empty and are passed as plain arguments when a request method runs, so
     * changing them later does not alter a Single that was already built.
     */
    private var token = ""
    private var eventSlug = ""

    override fun setEventSlug(slug: String) {
        eventSlug = slug
    }

    override fun setFirebaseToken(token: String) {
        // Only a fixed message is logged; the token value itself is not written.
        Timber.v("Setting Firebase token")
        this.token = token
    }

    override fun acceptContactRequest(id: String): Single<Result<Unit>> {
        // The event slug travels inside the AcceptContactRequest object, and the default flags are
        // used, so any failure is posted.
        return nextApi.acceptContactRequest(token, AcceptContactRequest(eventSlug, id))
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess {} }
    }

    override fun addOfficeHoursSessionToSchedule(
            sessionId: String,
            officeHoursWebRequest: AddOfficeHoursWebRequest,
            reportErrors: Boolean
    ): Single<Result<Unit>> {
        // reportErrors decides whether failures other than 404 are posted; mapSuccess with an
        // empty lambda discards the body and leaves Unit.
        return nextApi.addOfficeHoursSessionToSchedule(token, eventSlug, sessionId, officeHoursWebRequest)
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess {} }
    }

    override fun addSessionToBookmarks(sessionId: String, reportErrors: Boolean): Single<Result<Unit>> {
        return nextApi.addSessionToBookmarks(token, eventSlug, sessionId)
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess {} }
    }

    override fun addSessionToSchedule(sessionId: String, reportErrors: Boolean): Single<Result<Unit>> {
        return nextApi.addSessionToSchedule(token, eventSlug, sessionId)
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess {} }
    }

    override fun denyContactReuest(id: String): Single<Result<Unit>> {
        return nextApi.denyContactRequest(
                token,
                DenyContactRequest(eventSlug, id)
        )
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess {} }
    }

    /**
     * Passes reportErrors as false, so failures come back without being posted, except a 404,
     * which mapToNextResult posts in every case; the body is returned whole.
     */
    override fun fetchContacts(): Single<Result<ContactsResponse>> {
        return nextApi.fetchContacts(token, eventSlug)
                .map { response -> mapToNextResult(response, false) }
    }

    override fun fetchProfileUrl(): Single<Result<String>> {
        // Keeps only the url field of the OAuth response, so a Success holding a response with url
        // X becomes Success(X).
        return nextApi.userOAuth(token, eventSlug)
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess { it.url } }
    }

    override fun fetchUser(fcmToken: String): Single<Result<User>> {
        // Sends the FCM token in the body and keeps just the profile; updateUserPushToken calls
        // the same endpoint with the same arguments.
        return nextApi.fetchUser(
                token,
                eventSlug,
                UserFcmTokenUpdate(fcmToken)
        )
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess { it.profile } }
    }

    override fun fetchUserEvents(overrideToken: String?, reportErrors: Boolean): Single<Result<List<UserEvent>>> {
        // A non-null overrideToken replaces the stored token for this one call only and does not
        // update the field.
        return nextApi.fetchUserEvents(overrideToken ?: this.token)
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess { it.events } }
    }

    override fun removeContact(id: String): Single<Result<Unit>> {
        // Uses the default flags, so every failure is posted.
        return nextApi.removeContact(
                token,
                RemoveContactRequest(eventSlug, id)
        )
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess {} }
    }

    override fun removeSessionFromBookmarks(sessionId: String, reportErrors: Boolean): Single<Result<Unit>> {
        // Same shape as addSessionToBookmarks, with reportErrors controlling whether failures
        // other than 404 are posted.
        return nextApi.removeSessionFromBookmarks(token, eventSlug, sessionId)
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess {} }
    }

    override fun removeSessionFromSchedule(sessionId: String, reportErrors: Boolean): Single<Result<Unit>> {
        return nextApi.removeSessionFromSchedule(token, eventSlug, sessionId)
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess {} }
    }

    override fun replaceOfficeHoursSessionsWith(
            sessionId: String, sessionIdsForRemoval:
            List<String>,
            officeHoursWebRequest: AddOfficeHoursWebRequest,
            reportErrors: Boolean
    ): Single<Result<Unit>> {
        // ReplacementOfficeHoursRequest.fromOfficeHoursRequest folds sessionIdsForRemoval into the
        // office-hours body, while sessionId goes as its own argument.
        return nextApi.replaceOfficeHoursSessionsInSchedule(
                token,
                eventSlug,
                sessionId,
                ReplacementOfficeHoursRequest.fromOfficeHoursRequest(officeHoursWebRequest,
                        sessionIdsForRemoval)
        )
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess { } }
    }

    override fun replaceSessionsWith(
            sessionIdForAdd: String,
            sessionIdsForRemoval: List<String>,
            reportErrors: Boolean
    ): Single<Result<Unit>> {
        // Only the ids to remove go into the ReplaceSessionsRequest body; the id to add is passed
        // separately.
        return nextApi.replaceSessionsInSchedule(
                token,
                eventSlug,
                sessionIdForAdd,
                ReplaceSessionsRequest(sessionIdsForRemoval)
        )
                .map { response -> mapToNextResult(response, reportErrors) }
                .map { result -> result.mapSuccess {} }
    }

    override fun sendContactRequest(
            id: String,
            reportErrors: Boolean,
            reportNetworkErrors: Boolean
    ): Single<Result<Unit>> {
        return nextApi.sendContactRequest(token, SendContactRequest(eventSlug, id))
                .map { response -> mapToNextResult(response, reportErrors, reportNetworkErrors) }
                .map { result -> result.mapSuccess {} }
    }

    override fun submitUserSurveyResponse(
            surveyId: String,
            sessionTimeId: String,
            surveyResponse: Map<String, String>
    ): Single<Result<Unit>> {
        // Map plus lets the right side win on duplicate keys, so with sessionTimeId "a" and
        // surveyResponse {sessionTimeID: "b", q1: "yes"} the request carries sessionTimeID "b" and
        // q1 "yes".
        val fullResponse = mapOf("sessionTimeID" to sessionTimeId) + surveyResponse
        return nextApi.submitSurveyResponses(token, eventSlug, surveyId, fullResponse)
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess {} }
    }

    override fun updateUserProfile(userUpdate: UserUpdate): Single<Result<User>> {
        return nextApi.updateUserProfile(token, eventSlug, userUpdate)
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess { it.profile } }
    }

    override fun updateUserPushToken(pushToken: String): Single<Result<User>> {
        // Same request as fetchUser; only the parameter name differs.
        return nextApi.fetchUser(token, eventSlug, UserFcmTokenUpdate(pushToken))
                .map { response -> mapToNextResult(response) }
                .map { result -> result.mapSuccess { it.profile } }
    }

    /**
     * A generic function to ensure any API response maps to a [Result]. Will map
     * faulty and/or null responses to a [Failure] holding the matching error.
     */
    private fun <T> mapToNextResult(
            response: retrofit2.adapter.rxjava2.Result<T>,
            reportErrors: Boolean = true,
            reportNetworkErrors: Boolean = true
    ): Result<T> {
        // The transport branch covers a thrown exception or a missing Response; if the Response is
        // null while error() is also null, the when below falls to UnknownError with a null cause.
        return if (response.isError || response.response() == null || response.error() != null) {
            when (response.error()) {
                is SocketTimeoutException -> TimeoutError(response.error())
                        .let {
                            // Timeouts and unknown hosts need both flags true to be posted,
                            // whereas other exceptions only need reportErrors.
                            if (reportErrors && reportNetworkErrors) {
                                eventBus.sendErrorEvent(it)
                            }
                            Failure(it)
                        }
                is UnknownHostException -> NetworkError(response.error())
                        .let {
                            if (reportErrors && reportNetworkErrors) {
                                eventBus.sendErrorEvent(it)
                            }
                            Failure(it)
                        }
                else -> UnknownError(response.error())
                        .let {
                            if (reportErrors) {
                                eventBus.sendErrorEvent(it)
                            }
                            Failure(it)
                        }
            }
        } else {
            // Reached only when error() is null and response() is non-null, so the !! holds and
            // the error objects built below receive null. Branches are tried in order: 401, 404
            // and 500 match exactly, any other code from 400 up, such as 403 or 503, becomes
            // ApiError, and codes under 400 fall through to the body check.
            when (response.response()!!.code()) {
                401 -> UnauthorizedError()
                        .let {
                            if (reportErrors) {
                                eventBus.sendErrorEvent(it)
                            }
                            Failure(it)
                        }
                // This branch posts the error whatever reportErrors and reportNetworkErrors are.
                404 -> NotFoundError(response.error())
                        .also { eventBus.sendErrorEvent(it) }
                        .let { Failure(it) }
                500 -> ServerError()
                        .let {
                            if (reportErrors) {
                                eventBus.sendErrorEvent(it)
                            }
                            Failure(it)
                        }
                in 400..Integer.MAX_VALUE -> ApiError(response.error())
                        .let {
                            if (reportErrors) {
                                eventBus.sendErrorEvent(it)
                            }
                            Failure(it)
                        }
                else -> response.response()?.body()?.let { Success(it) } ?: UnexpectedNullValueError()
                        .let {
                            if (reportErrors) {
                                eventBus.sendErrorEvent(it)
                            }
                            Failure(it)
                        }
            }
        }
    }
}
