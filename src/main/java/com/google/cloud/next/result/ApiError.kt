/*
 * Holds an optional raw Throwable as an ErrorBase subtype; it defaults to null.
 */
package com.google.cloud.next.result

data class ApiError(override val rawError: Throwable? = null) : ErrorBase()
