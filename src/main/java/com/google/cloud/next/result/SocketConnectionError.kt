/*
 * Data class error case wrapping an optional throwable, null when omitted.
 */
package com.google.cloud.next.result

data class SocketConnectionError(override val rawError: Throwable? = null) : ErrorBase()
