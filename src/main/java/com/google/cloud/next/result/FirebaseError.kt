/*
 * An ErrorBase subtype carrying an optional raw Throwable, null by default.
 */
package com.google.cloud.next.result

data class FirebaseError(override val rawError: Throwable? = null) : ErrorBase()
