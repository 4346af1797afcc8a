package com.google.cloud.next.sessions

import io.reactivex.functions.Consumer
import l.a.a_2

/**
 * Only the state's toString() text is passed on, to a_2.a.
 */
internal object ItemLogger : Consumer<FetchState> {
    override fun accept(state: FetchState) = a_2.a(state.toString())
}
