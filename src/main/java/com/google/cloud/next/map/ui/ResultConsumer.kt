/*
 * Adapts a lambda to an RxJava Consumer, behaving like FunctionInvokingConsumer.
 */
package com.google.cloud.next.map.ui

import io.reactivex.functions.Consumer

internal class ResultConsumer<T>(private val callback: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) {
        callback(value)
    }
}
