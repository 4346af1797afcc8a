/*
 * Extracts the value from a present Optional configuration; Guava's get() throws on absent, so
 * HasValueFilter must run first.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import com.google.common.base.Optional
import io.reactivex.functions.Function

internal object ValueUnwrapper : Function<Optional<MapConfiguration>, MapConfiguration> {
    override fun apply(it: Optional<MapConfiguration>): MapConfiguration = it.get()
}
