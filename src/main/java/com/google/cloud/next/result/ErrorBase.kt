/*
 * Sealed root for error results, each carrying an optional underlying Throwable.
 */
package com.google.cloud.next.result

sealed class ErrorBase {
    abstract val rawError: Throwable?
}
