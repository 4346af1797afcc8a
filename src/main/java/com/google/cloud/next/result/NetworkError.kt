package com.google.cloud.next.result

/**
 * Network error.
 */
data class NetworkError(override val rawError: Throwable?= null) : ErrorBase()
