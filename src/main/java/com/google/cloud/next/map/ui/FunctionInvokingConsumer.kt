/*
 * Adapts a Kotlin lambda to an RxJava Consumer, passing each value straight through.
 */
package com.google.cloud.next.map.ui

import io.reactivex.functions.Consumer

internal class FunctionInvokingConsumer<T>(private val callback: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) = callback(value)
}
