package com.google.cloud.next.speakerdetail

import io.reactivex.functions.Consumer

/**
 * [Consumer] implementation which delegates its [accept] calls to a
 * [Function1].
 */
internal class InvokeConsumer<T : Any>(
      private val function: (T) -> Unit) :
      Consumer<T> {

    /**
     * Any exception thrown by the function propagates out of accept unchanged.
     */
    override fun accept(t: T) = function(t)
}
