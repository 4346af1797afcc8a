package com.google.cloud.next.result

import com.google.cloud.next.util.asFlowable
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class ErrorEventBus {

    /**
     * PublishSubject keeps no history: errors sent before subscribing are never delivered.
     */
    private val _nextError = PublishSubject.create<NextError>()
    private val nextError = _nextError.asFlowable()

    fun errorEvent(): Flowable<NextError> = nextError

    fun sendErrorEvent(error: NextError) {
        _nextError.onNext(error)
    }
}
