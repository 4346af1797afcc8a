/*
 * Relays the submit result it receives into a Single's emitter through onSuccess, so a failed
 * Result arrives as a value, not an error.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Result
import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

class SubmitResultConsumer(private val emitter: SingleEmitter<Result<Unit>>) : Consumer<Result<Unit>> {
    override fun accept(submitResult: Result<Unit>) {
        emitter.onSuccess(submitResult)
    }
}
