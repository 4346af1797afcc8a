/*
 * Completes a BookingResult Single by passing the received value to its emitter's onSuccess.
 */
package com.google.cloud.next.sessions

import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

internal class SessionOutcomeConsumer(private val emitter: SingleEmitter<BookingResult>) : Consumer<BookingResult> {
    override fun accept(a: BookingResult) {
        emitter.onSuccess(a)
    }
}
