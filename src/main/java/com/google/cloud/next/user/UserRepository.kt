/*
 * Sets out the contract for the current user's auth state, profile, settings, notification
 * toggles, one-time prompt flags, filter selections and per-section search histories. Continuous
 * data comes back as Flowable streams, while profile and settings writes return
 * Single<Result<...>>, so callers can tell success from failure. The flags for prompts, terms and
 * onboarding are plain setters, each paired with a read method.
 */
package com.google.cloud.next.user

import com.google.cloud.next.result.Result
import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.content.UserData
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Access to the current user, their settings and locally stored user preferences.
 */
interface UserRepository {
    /**
     * A stream of auth state changes, whereas authState gives only the present value.
     */
    val userAuthStateFlowable: Flowable<AuthState>
    val authState: AuthState
    val localUserProfilePhotoPath: String?

    fun allowNotification(): Flowable<Boolean>
    fun allowSessionNotifications(): Flowable<Boolean>
    fun allowGeneralNotifications(): Flowable<Boolean>

    /**
     * Badges are left out unless the caller asks for them.
     */
    fun refreshUser(fetchBadges: Boolean = false)

    fun updateUserSetting(setting: UserSetting): Single<Result<Boolean>>

    fun updateUserSettings(settings: List<UserSetting>): Single<Result<Boolean>>
    /**
     * Data is kept on log out unless clearData is passed as true.
     */
    fun logOutUser(clearData: Boolean = false)

    fun updateUser(updatedUser: UserUpdate): Single<Result<User>>
    fun fetchUserSettings(): Flowable<List<UserSetting>>

    /**
     * Fetch current user as a Flowable.
     **/
    fun fetchUser(): Flowable<Result<UserData?>>

    /**
     * Fetch the authentication token associated with app-based user account.
     **/
    fun fetchUserAuthToken(): Flowable<String>

    /**
     * Saves the push token of the user's device.
     */
    fun updateUserPushToken(token: String)

    fun fetchProfileUrl(): Single<Result<String>>
    fun hasPresentedBenefits(): Single<Boolean>
    fun setHasPresentedBenefitsToTrue()
    fun hasPresentedLoginPrompt(): Single<Boolean>
    fun setHasPresentedLoginPromptToTrue()
    fun hasPresentedNotificationsPrompt(): Single<Boolean>
    fun setHasPresentedNotificationsPromptToTrue()
    fun hasAcceptedTermsOfService(): Flowable<Boolean>
    fun setTermsOfServiceToAccepted()
    val attendeeTypeFlowable: Flowable<List<AttendeeTypeData>>
    fun fetchSelectedSpeakerFilterIds(): Flowable<Set<String>>
    fun addSelectedSpeakerFilterId(filterId: String)
    fun removeSelectedSpeakerFilterId(filterId: String)
    /**
     * Holds the same set that the add, remove and fetch methods above work on.
     */
    var selectedSpeakerFilterIds: Set<String>
    fun fetchSelectedSessionFilterIds(): Flowable<Set<String>>
    fun addSelectedSessionFilterId(filterId: String)
    fun removeSelectedSessionFilterId(filterId: String)
    var selectedSessionFilterIds: Set<String>

    /**
     * Each section has the same trio of methods: fetch as a stream, replace the whole list, and
     * delete a single text.
     */
    fun fetchSessionSearchHistory() :  Flowable<List<String>>
    fun setSessionSearchHistory(list: List<String>)
    fun deleteSessionSearchText(searchText: String)

    fun fetchSpeakerSearchHistory(): Flowable<List<String>>
    fun setSpeakerSearchHistory(list: List<String>)
    fun deleteSpeakerSearchText(searchText: String)

    fun fetchFaqSearchHistory(): Flowable<List<String>>
    fun setFaqSearchHistory(list: List<String>)
    fun deleteFaqSearchText(searchText: String)

    fun hasCompletedConnectOnboarding(): Boolean
    fun setConnectOnboardingCompleted()

    fun fetchSponsorSearchHistory(): Flowable<List<String>>
    fun setSponsorSearchHistory(list: List<String>)
    fun deleteSponsorSearchText(searchText: String)
}
