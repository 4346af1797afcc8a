/*
 * Removes a session from the schedule once its matching user data arrives. The first match picks
 * the id sent to the API, and the API outcome completes the Single. A separate calendar removal
 * runs alongside it, and both subscriptions are tracked in the repository's disposables.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.ApiError
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyIOSchedulers
import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

@Suppress("UNCHECKED_CAST")
internal class SessionRemovalConsumer<T : Any>(private val emitter: SingleEmitter<T>, private val parent: SessionRemovalSubscribe<T>) : Consumer<List<UserSessionData>> {

    override fun accept(list: List<UserSessionData>) {
        // An empty list sends nothing to the emitter.
        if (list.isNotEmpty()) {
            val u = list[0]
            // the booking's own delete id is preferred over the session id
            val vId = if (u.deleteId.isNotBlank()) u.deleteId else u.session.sessionId

            // A non-Success result is emitted as is. A thrown error is emitted as a Failure through
            // onSuccess, not onError.
            parent.repository.apiClient.removeSessionFromSchedule(vId)
                    .applyIOSchedulers()
                    .subscribe({
                        if (it is Success) {
                            // On success the Single receives the parent's sessionId wrapped in
                            // Success, not the API's own value.
                            emitter.onSuccess(Success(parent.sessionId) as T)
                        } else {
                            emitter.onSuccess(it as T)
                        }
                    }, {
                        emitter.onSuccess(Failure(ApiError(it)) as T)
                    })
                    .addTo(parent.repository.disposables)

            // Calendar removal uses the parent's sessionId, not vId, and neither waits for nor
            // changes the API outcome; its result goes only to ErrorLogger.
            parent.repository.removeSessionFromCalendar(parent.sessionId)
                    .applyIOSchedulers()
                    .subscribe(ErrorLogger)
                    .addTo(parent.repository.disposables)
        }
    }
}
