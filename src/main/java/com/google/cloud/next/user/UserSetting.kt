/*
 * Base for user settings, each of which carries one overridable Boolean value.
 */
package com.google.cloud.next.user

sealed class UserSetting(open val value: Boolean) {

}
