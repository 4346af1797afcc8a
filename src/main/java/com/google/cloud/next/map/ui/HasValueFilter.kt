/*
 * RxJava predicate that keeps only present Optional map configurations, so ValueUnwrapper's get()
 * after it always has a value.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.MapConfiguration
import com.google.common.base.Optional
import io.reactivex.functions.Predicate

internal object HasValueFilter : Predicate<Optional<MapConfiguration>> {
    override fun test(it: Optional<MapConfiguration>) = it.isPresent
}
