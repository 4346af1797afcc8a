/*
 * An ErrorBase subtype holding an optional raw Throwable, null by default.
 */
package com.google.cloud.next.result

data class UnauthenticatedError(override val rawError: Throwable? = null) : ErrorBase()
