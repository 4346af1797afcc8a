/*
 * Wraps one Boolean as a UserSetting; data class equality compares that value.
 */
package com.google.cloud.next.user

data class AllowPushNotifications(override val value: Boolean) : UserSetting(value)
