/*
 * Wraps an ErrorBase as the failed outcome of a Result.
 */
package com.google.cloud.next.result

data class Failure(val nextError: ErrorBase) : Result<Nothing>()
