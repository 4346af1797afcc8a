/*
 * Holds one string in a field named fcm_reg_token, defaulting to empty.
 */
package com.google.cloud.next.user

data class UserFcmTokenUpdate(
    val fcm_reg_token: String = ""
)
