/*
 * Builds the removal Single. It looks up the user's session data, keeps successful non-null values
 * and narrows them to this sessionId. The first emission goes to SessionRemovalConsumer, which
 * reads repository and sessionId back from here.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer

class SessionRemovalSubscribe<T : Any>(val repository: ScheduleRepositoryImpl, val sessionId: String) : SingleOnSubscribe<T> {

    override fun subscribe(emitter: SingleEmitter<T>) {
        try {
            if (!emitter.isDisposed) {
                // take(1) stops after one emission, so later data updates cannot start a second
                // removal.
                repository.fetchUserSessionData()
                        .getSuccessfulNonNullValue()
                        .map(SessionMatchFilter(this))
                        .take(1)
                        .applyIOSchedulers()
                        .subscribe(SessionRemovalConsumer(emitter, this), Consumer { error -> emitter.onError(error) })
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
