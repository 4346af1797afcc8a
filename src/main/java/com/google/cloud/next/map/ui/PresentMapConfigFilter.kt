package com.google.cloud.next.map.ui

import com.google.common.base.Optional
import com.google.cloud.next.di.map.MapConfiguration
import io.reactivex.functions.Predicate

internal object PresentMapConfigFilter : Predicate<Optional<MapConfiguration>> {

    /**
     * Passes only when isPresent() returns true; same test as PresentOptionalFilter.
     */
    override fun test(it: Optional<MapConfiguration>) = it.isPresent()
}
