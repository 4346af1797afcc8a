/*
 * Holds an optional raw Throwable; instances with equal causes compare equal.
 */
package com.google.cloud.next.result

data class CannotReserveMeetingsError(override val rawError: Throwable? = null) : ErrorBase()
