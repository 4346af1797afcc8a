/*
 * Passes only Success results of string id lists, so SuccessResourceCast can cast them without
 * error.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import io.reactivex.functions.Predicate

internal object SuccessResourceFilter : Predicate<Result<List<String>>> {
    override fun test(it: Result<List<String>>) = it is Success
}
