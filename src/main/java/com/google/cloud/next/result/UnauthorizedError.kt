/*
 * Wraps an optional raw Throwable; equal causes give equal data-class instances.
 */
package com.google.cloud.next.result

data class UnauthorizedError(override val rawError: Throwable? = null) : ErrorBase()
