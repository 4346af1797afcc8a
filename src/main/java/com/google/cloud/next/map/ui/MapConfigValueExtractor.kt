package com.google.cloud.next.map.ui

import com.google.common.base.Optional
import com.google.cloud.next.di.map.MapConfiguration
import io.reactivex.functions.Function

internal object MapConfigValueExtractor : Function<Optional<MapConfiguration>, MapConfiguration> {
    /**
     * Hands the input straight to get(); same body as MapConfigExtractor.
     */
    override fun apply(it: Optional<MapConfiguration>) = it.get()
}
