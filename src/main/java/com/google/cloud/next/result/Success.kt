/*
 * A successful Result whose value may be null; it defaults to null.
 */
package com.google.cloud.next.result

data class Success<T>(val value: T? = null) : Result<T>()
