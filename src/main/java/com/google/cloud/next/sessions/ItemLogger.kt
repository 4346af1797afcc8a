package com.google.cloud.next.sessions

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Only the state's toString() text is passed on, to Timber.v.
 */
internal object ItemLogger : Consumer<FetchState> {
    override fun accept(state: FetchState) = Timber.v(state.toString())
}
