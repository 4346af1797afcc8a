/*
 * Returns the id list held by a Success; a null value throws NullPointerException through the !!
 * operator.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Success
import io.reactivex.functions.Function

internal class SuccessStringListUnwrap<T, R> : Function<Success<List<String>>, List<String>> {
    override fun apply(it: Success<List<String>>) = it.value!!
}
