/*
 * An ErrorBase subtype holding an optional Throwable, which defaults to null.
 */
package com.google.cloud.next.result

data class UnexpectedNullValueError(override val rawError: Throwable? = null) : ErrorBase()
