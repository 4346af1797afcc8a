/*
 * Wraps an optional underlying Throwable in an ErrorBase subtype, null by default.
 */
package com.google.cloud.next.result

data class CalendarError(override val rawError: Throwable? = null) : ErrorBase()
