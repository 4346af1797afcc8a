/*
 * Applies a fetched schedule list to the device calendar and completes the sync Single. On success
 * it first removes calendar entries whose ids are no longer in the schedule. It then adds or
 * removes each scheduled session in turn and emits the collected results. A Failure is emitted as
 * a one-item list holding FetchFailure.
 */
package com.google.cloud.next.sessions

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.util.applyIOSchedulers
import io.reactivex.Flowable
import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

@Suppress("UNCHECKED_CAST")
internal class SyncResultConsumer<T : Any>(private val emitter: SingleEmitter<T>, private val parent: CalendarSyncSubscribe<T>) : Consumer<Result<List<UserSchedule>>> {

    override fun accept(s: Result<List<UserSchedule>>) {
        if (s is Success) {
            Timber.v("calendarSync, first sessionData id: ${s.value!!.firstOrNull()?.session_id}")

            Flowable.just(s.value)
                    .flatMap {
                        // removing cancelled bookings from calendar
                        val sessionIds = mutableListOf<String>().apply { addAll(it.map { it.session_id }) }

                        // For example, schedule ids [A, B] and stored calendar ids [A, C] give
                        // toRemove [C]; these removals run on their own and are not part of the
                        // emitted list.
                        val toRemove = parent.repository.preferencesManager.getScheduledSessionIdsFromCalendar().filter { !sessionIds.contains(it) }
                        toRemove.forEach {
                            parent.repository.removeSessionFromCalendar(it, true)
                                    .applyIOSchedulers()
                                    .subscribe(ItemLogger)
                                    .addTo(parent.repository.disposables)
                        }

                        Flowable.fromIterable(it)
                    }
                    .concatMapSingle {
                        // adding or removing each scheduled session depending on syncEnabled
                        if (parent.syncEnabled) parent.repository.addSessionToCalendar(it.session_id)
                        else parent.repository.removeSessionFromCalendar(it.session_id, true)
                    }
                    .toList()
                    .applyIOSchedulers().subscribe {
                        // The list holds one outcome per scheduled session, in schedule order,
                        // because concatMapSingle runs them one at a time.
                        emitter.onSuccess(it as T)
                    }
                    .addTo(parent.repository.disposables)


        } else if (s is Failure) emitter.onSuccess(listOf(FetchState.FetchFailure(s.nextError)) as T)
    }

}
