package com.google.cloud.next.sessions

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Same body as ItemLogger: the state's text goes to Timber.v.
 */
internal object ErrorLogger : Consumer<FetchState> {
    override fun accept(state: FetchState) = Timber.v(state.toString())
}
