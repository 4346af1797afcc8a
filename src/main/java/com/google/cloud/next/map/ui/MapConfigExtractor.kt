package com.google.cloud.next.map.ui

import com.google.common.base.Optional
import com.google.cloud.next.di.map.MapConfiguration
import io.reactivex.functions.Function

internal object MapConfigExtractor : Function<Optional<MapConfiguration>, MapConfiguration> {
    /**
     * Hands the input to get() unchanged; same body as MapConfigValueExtractor.
     */
    override fun apply(it: Optional<MapConfiguration>) = it.get()
}
