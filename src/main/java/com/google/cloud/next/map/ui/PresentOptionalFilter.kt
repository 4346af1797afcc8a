package com.google.cloud.next.map.ui

import com.google.common.base.Optional
import com.google.cloud.next.di.map.MapConfiguration
import io.reactivex.functions.Predicate

/**
 * Same test as PresentMapConfigFilter: passes only when isPresent() returns true.
 */
internal object PresentOptionalFilter : Predicate<Optional<MapConfiguration>> {
    override fun test(it: Optional<MapConfiguration>) = it.isPresent()
}
