package com.google.cloud.next.ui.common.primary

import io.reactivex.functions.Consumer

/**
 * Wraps a Kotlin function so that it can be used as a consumer. The function's result is discarded.
 */
internal class FunctionConsumer<T : Any, R : Any>(private val function: (T) -> (R)) : Consumer<T> {
    /**
     * Invokes the wrapped function once for each accepted value and drops whatever it returns.
     */
    override fun accept(t: T) {
        function(t)
    }
}
