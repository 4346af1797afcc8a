package com.google.cloud.next.contact

import com.google.cloud.next.config.params.AddOfficeHoursWebRequest
import com.google.cloud.next.contact.model.ContactsResponse
import com.google.cloud.next.result.Result
import com.google.cloud.next.user.User
import com.google.cloud.next.user.UserEvent
import com.google.cloud.next.user.UserUpdate
import io.reactivex.Single

/**
 * The interface which should be implemented by contact services.
 */
interface ContactService {

    /**
     * Sets the Firebase token.
     */
    fun setFirebaseToken(firebaseToken: String)

    /**
     * Sets the slug of the event.
     */
    fun setEventSlug(eventId: String)

    /**
     * Fetches the user's contacts.
     */
    fun fetchContacts(): Single<Result<ContactsResponse>>

    /**
     * Fetches the profile URL.
     */
    fun fetchProfileUrl(): Single<Result<String>>

    /**
     * Creates a notification/connection with another user.
     *
     * @param userId the ID of the user with whom we wish to connect
     * @param shouldSendEmail Determines whether the other contact should receive an email with the "introduction"
     *
     * @return whether the request was successful
     */
    fun sendContactRequest(userId: String, shouldSendEmail: Boolean = true, hasSeenEmailPopup: Boolean = false): Single<Result<Unit>>

    /**
     * Adds the requesting user as a contact.
     *
     * @param userId the ID of the user who we should connect
     *
     * @return whether the operation was successful
     */
    fun acceptContactRequest(userId: String): Single<Result<Unit>>

    /**
     * Denies a contact request.
     *
     * @param userId the ID of the user whose contact request we wish to deny
     *
     * @return whether the operation was successful
     */
    fun denyContactReuest(userId: String): Single<Result<Unit>>

    /**
     * Removes a contact.
     *
     * @param userId the ID of the contact to remove
     *
     * @return whether the operation was successful
     */
    fun removeContact(userId: String): Single<Result<Unit>>

    /**
     * Fetches the event schedule for the given [userId].
     *
     * @param userId the ID of the user for which the schedule should be fetched
     */
    fun fetchUserEvents(userId: String? = null, updateMemoryCache: Boolean = true): Single<Result<List<UserEvent>>>

    /**
     * Adds the session id as a bookmark in the event schedule.
     *
     * @param sessionId the id of the session to be added
     */
    fun addSessionToBookmarks(sessionId: String, updateMemoryCache: Boolean = true): Single<Result<Unit>>

    /**
     * Removes the session id from the bookmarks in the event schedule.
     *
     * @param sessionId the id of the session to be removed
     */
    fun removeSessionFromBookmarks(sessionId: String, updateMemoryCache: Boolean = true): Single<Result<Unit>>

    /**
     * Adds the session id as a schedule item in the event schedule.
     *
     * @param sessionId the id of the session to be added
     */
    fun addSessionToSchedule(sessionId: String, updateMemoryCache: Boolean = true): Single<Result<Unit>>

    /**
     * Adds [sessionId] to the user's schedule.
     *
     * @param sessionId the ID of the session to add to the user's schedule
     * @param details details about the office hours session
     */
    fun addOfficeHoursSessionToSchedule(
            sessionId: String,
            details: AddOfficeHoursWebRequest,
            updateMemoryCache: Boolean = true
    ): Single<Result<Unit>>

    /**
     * Replaces [oldSessionId] with [newSessionIds] in the user's schedule.
     *
     * @param oldSessionId the ID of the session to replace in the user's schedule
     * @param newSessionIds the IDs of the sessions to use as replacements
     * @param details details about the office hours session
     */
    fun replaceOfficeHoursSessionsWith(
        oldSessionId: String,
        newSessionIds: List<String>,
        details: AddOfficeHoursWebRequest,
        updateMemoryCache: Boolean = true
    ): Single<Result<Unit>>

    /**
     * Replaces [oldSessionId] with [newSessionIds] in the user's schedule.
     *
     * @param oldSessionId the ID of the session to replace in the user's schedule
     * @param newSessionIds the IDs of the sessions to use as replacements
     */
    fun replaceSessionsWith(
            oldSessionId: String,
            newSessionIds: List<String>,
            updateMemoryCache: Boolean = true
    ): Single<Result<Unit>>

    /**
     * Removes the session id from the schedule in the event schedule.
     *
     * @param sessionId the id of the session to be removed
     */
    fun removeSessionFromSchedule(sessionId: String, updateMemoryCache: Boolean = true): Single<Result<Unit>>

    /**
     * Updates the user profile with the content set in the provided object.
     *
     * @param userUpdate the object housing the fields to set on the user profile
     *
     * @return the updated user profile object
     */
    fun updateUserProfile(userUpdate: UserUpdate): Single<Result<User>>

    /**
     * Updates the session feedback for a user.
     *
     * @param eventId the ID of the event in which the feedback was generated
     * @param userId the ID of the user whose feedback is being submitted
     * @param responses [Map] of question ID to question response
     */
    fun submitUserSurveyResponse(
            eventId: String,
            userId: String,
            responses: Map<String, String>
    ): Single<Result<Unit>>

    /**
     * Updates the user's push notification token.
     *
     * @param token the push notification token
     *
     * @return the updated user
     */
    fun updateUserPushToken(token: String): Single<com.google.cloud.next.result.Result<User>>

    /**
     * Fetches the user with the given [userId].
     */
    fun fetchUser(userId: String): Single<com.google.cloud.next.result.Result<User>>
}
