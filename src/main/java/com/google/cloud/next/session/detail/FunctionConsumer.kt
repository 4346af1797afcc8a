/*
 * Adapts a plain Kotlin function to RxJava's Consumer interface by calling it for each accepted
 * value.
 */
package com.google.cloud.next.session.detail

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
