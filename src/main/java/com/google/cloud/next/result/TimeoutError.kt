/*
 * Carries an optional underlying Throwable as an ErrorBase subtype, null by default.
 */
package com.google.cloud.next.result

data class TimeoutError(override val rawError: Throwable? = null) : ErrorBase()
