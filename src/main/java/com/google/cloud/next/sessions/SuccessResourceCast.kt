/*
 * Casts a Result of string ids to Success; a Failure here would throw ClassCastException, so
 * SuccessResourceFilter must run first.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import io.reactivex.functions.Function

internal object SuccessResourceCast : Function<Result<List<String>>, Success<List<String>>> {
    override fun apply(it: Result<List<String>>) = it as Success<List<String>>
}
