/*
 * A singleton bus: any injected component can send an ErrorBase, and subscribers to errorEvent
 * receive it.
 */
package com.google.cloud.next.result

import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ErrorEventBus @Inject constructor() {

    /**
     * A PublishSubject replays nothing, so errors sent before subscribing are never delivered.
     */
    private val _nextError = PublishSubject.create<ErrorBase>()
    private val nextError = _nextError.toFlowableLatest()

    fun errorEvent(): Flowable<ErrorBase> = nextError

    fun sendErrorEvent(error: ErrorBase) {
        _nextError.onNext(error)
    }
}
