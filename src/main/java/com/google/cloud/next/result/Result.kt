/*
 * Sealed result whose helpers swap in a new Success value while passing a Failure's nextError
 * through unchanged.
 */
package com.google.cloud.next.result

sealed class Result<out T> {
    fun <R> copyWithNewValue(value: R): Result<R> =
            when (this) {
                is Success -> Success(value)
                is Failure -> Failure(nextError)
            }

    /**
     * The mapper may return null, and that null becomes the new Success value.
     */
    fun <R> mapSuccess(objectMapper: (T) -> R?): Result<R> =
            when (this) {
                is Success -> Success(objectMapper(value as T))
                is Failure -> Failure(nextError)
            }
}
