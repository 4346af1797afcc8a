/*
 * BiPredicate true when two strings are equal ignoring letter case.
 */
package com.google.cloud.next.map.ui

import io.reactivex.functions.BiPredicate

internal object CaseInsensitiveEqualsPredicate : BiPredicate<String, String> {
    override fun test(t1: String, t2: String) = t1.equals(t2, true)

}
