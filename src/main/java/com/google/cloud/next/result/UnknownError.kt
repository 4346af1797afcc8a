/*
 * Carries an optional raw Throwable as an ErrorBase subtype, null by default.
 */
package com.google.cloud.next.result

data class UnknownError(override val rawError: Throwable? = null) : ErrorBase()
