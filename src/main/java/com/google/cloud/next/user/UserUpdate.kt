/*
 * Holds the profile fields sent to updateUser. The strings default to empty and share_preferences
 * to null.
 */
package com.google.cloud.next.user

data class UserUpdate(
    val job_title: String = "",
    val company: String = "",
    val email: String = "",
    val phone: String = "",
    val linkedin: String = "",
    val twitter: String = "",
    val share_preferences: User.SharePreferences? = null
)
