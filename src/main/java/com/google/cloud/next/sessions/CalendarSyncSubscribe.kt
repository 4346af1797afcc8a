/*
 * Runs a calendar sync when a Single is subscribed. It takes the first emission of the current
 * user's schedules on the IO schedulers and passes it to SyncResultConsumer, which reads
 * repository and syncEnabled back from this object.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.util.applyIOSchedulers
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.rxkotlin.addTo

class CalendarSyncSubscribe<T : Any>(val repository: ScheduleRepositoryImpl, val syncEnabled: Boolean) : SingleOnSubscribe<T> {

    override fun subscribe(emitter: SingleEmitter<T>) {
        try {
            if (!emitter.isDisposed) {
                repository.fetchUserSchedulesForCurrentUser()
                        .firstElement()
                        .applyIOSchedulers()
                        .subscribe(SyncResultConsumer(emitter, this))
                        .addTo(repository.disposables)
            }
        } catch (e: Exception) {
            // Errors thrown while building the chain reach the subscriber through onError.
            emitter.onError(e)
        }
    }
}
