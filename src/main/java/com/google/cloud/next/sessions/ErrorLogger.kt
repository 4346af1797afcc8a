package com.google.cloud.next.sessions

import io.reactivex.functions.Consumer
import l.a.a_2

/**
 * Same body as ItemLogger: the state's text goes to a_2.a.
 */
internal object ErrorLogger : Consumer<FetchState> {
    override fun accept(state: FetchState) = a_2.a(state.toString())
}
